package com.miriza.deliverytracking;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context is kept so classes without a context of their own can reach
 * resources and preferences.
 */
public class App extends Application {

    private static Context sharedContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedContext = this;
    }

    public static Context getSharedContext() {
        return sharedContext;
    }
}
