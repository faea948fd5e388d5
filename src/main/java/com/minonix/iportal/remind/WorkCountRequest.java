/*
 * Carries a work-count request's start offset, page length and count flag, all as strings, fixed
 * once by the constructor.
 */
package com.minonix.iportal.remind;

//事务 请求数据
public class WorkCountRequest {

    /**
     * begin : 0
     * length : 30
     * isCount : 1
     */

    private String begin;
    private String length;
    private String isCount;

    public WorkCountRequest(String begin, String length, String isCount) {
        this.begin = begin;
        this.length = length;
        this.isCount = isCount;
    }
}
