/*
 * Extends BaseViewInterface with calls to show and hide a loading indicator.
 */
package com.minonix.iportal.news;

public interface RefreshInterface<T> extends BaseViewInterface<T> {
    void showLoading();

    void hideLoading();
}
