/*
 * Serializable contact search hit holding department, pinyin, user id and display name.
 */
package com.minonix.iportal.search;

import java.io.Serializable;

public class SearchSimpleUser implements Serializable {

    public String deptName;

    public String pinyin;

    public String userId;

    public String userName;

}
