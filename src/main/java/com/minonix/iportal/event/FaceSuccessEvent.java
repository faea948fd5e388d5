/*
 * Carries the user photo as a String value supplied at construction.
 */
package com.minonix.iportal.event;

public class FaceSuccessEvent {
    public String bitmap;//用户照片
    public FaceSuccessEvent(String bitmap){
        this.bitmap = bitmap;
    }
}
