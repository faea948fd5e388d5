/*
 * Singleton created on first use that owns one NewsManager. getInstance is synchronized, so
 * concurrent first calls share the same instance.
 */
package com.minonix.iportal.service.dao;

/**
 * Entry to the local data managers.
 */
public class DataManager {

    private static DataManager instance;
    private final NewsManager newsManager = new NewsManager();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public NewsManager getNewsManager() {
        return newsManager;
    }
}
