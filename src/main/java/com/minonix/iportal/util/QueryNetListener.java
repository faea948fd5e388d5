package com.minonix.iportal.util;

import java.util.List;

/**
 * Told when a list has been fetched from the server (result may be empty).
 */
public interface QueryNetListener<T> {
    void queryDone(List<T> result);
}
