package kr.co.draverix.brand;

import android.app.Application;

import data.DataRepository;

import timber.log.Timber;

/**
 * Keeps the signed-in tokens in memory: cachedNumber is the access token and cachedDeviceId the
 * refresh token. DataRepository.saveTokens updates both along with the stored copies.
 */
public class DraverixApplication extends Application {
    public static String cachedNumber;
    public static String cachedDeviceId;
    private static DraverixApplication instance;

    public static String getCachedNumber() {
        return cachedNumber;
    }

    public static String getCachedDeviceId() {
        return cachedDeviceId;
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
        cachedNumber = DataRepository.getAccessToken(this);
        cachedDeviceId = DataRepository.getRefreshToken(this);
    }
}
