// Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory tree never
// fails, so none is ever made; it is here for the listeners' onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;

    DatabaseError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
