/*
 * Lazy singleton: the first call to instance() builds both managers, and later calls return the
 * same ones. The method is synchronized so concurrent first calls create just one.
 */
package com.miriza.deliverytracking.model;

import com.miriza.deliverytracking.App;
import com.miriza.deliverytracking.model.managers.FirebaseManager;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;

/**
 * Holds the app's managers, created once on first use.
 */
public class Model {

    private static Model instance;

    private final SharedPreferenceManager sharedPreferenceManager;
    private final FirebaseManager firebaseManager;

    private Model() {
        // Needs App.onCreate to have run first, as that sets the shared context.
        sharedPreferenceManager = new SharedPreferenceManager(App.getSharedContext());
        firebaseManager = new FirebaseManager();
    }

    public static synchronized Model instance() {
        if (instance == null) {
            instance = new Model();
        }
        return instance;
    }

    public SharedPreferenceManager getSharedPreferenceManager() {
        return sharedPreferenceManager;
    }

    public FirebaseManager getFirebaseManager() {
        return firebaseManager;
    }
}
