/*
 * Plain holder with no checks or logic: each of the four fields has a getter and setter, and an
 * unset object reads as user 0, not activated, no photo and a null sex, so a caller must fill
 * every field it relies on.
 */
package com.minonix.iportal.util;

/**
 * What ShowHeadUtil needs to pick a user's avatar: the user, whether the account is activated and
 * has a photo, and the sex for the generic picture.
 */
public class ShowHeadResult {

    private long userId;
    private boolean activated;
    private boolean hasPhoto;
    private String sex;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
