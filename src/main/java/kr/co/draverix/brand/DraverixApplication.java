/*
 * At process start, onCreate loads both tokens from DataRepository into static fields, so callers
 * read them without touching preferences. The fields are null when nothing is stored, and
 * getInstance returns null until onCreate has run.
 */
package kr.co.draverix.brand;

import android.app.Application;

import data.DataRepository;

import timber.log.Timber;

/**
 * Keeps the signed-in tokens in memory. DataRepository.saveTokens updates both along with the
 * stored copies.
 */
public class DraverixApplication extends Application {
    public static String cachedAccessToken;
    public static String cachedRefreshToken;
    private static DraverixApplication instance;

    public static String getCachedAccessToken() {
        return cachedAccessToken;
    }

    public static String getCachedRefreshToken() {
        return cachedRefreshToken;
    }

    public static DraverixApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Logger writes through Timber, which drops everything until a tree is planted.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        cachedAccessToken = DataRepository.getAccessToken(this);
        cachedRefreshToken = DataRepository.getRefreshToken(this);
    }
}
