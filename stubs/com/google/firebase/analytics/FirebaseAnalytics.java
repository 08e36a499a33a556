// Stand-in for Firebase Analytics (not used here): written from this project's callers, not the maker's code.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * One analytics handle per process, bound to the application context. It records nothing: the
 * app only obtains it.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }
}
