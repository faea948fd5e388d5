/*
 * Callback that delivers fetched data and whether more pages remain.
 */
package com.minonix.iportal.news;

public interface BaseViewInterface<T> {

    public void fetchedData(T t, boolean hasMore);

}
