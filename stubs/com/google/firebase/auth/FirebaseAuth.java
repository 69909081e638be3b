// Stand-in for Firebase Authentication: a plain sign-in against the accounts listed in the seed
// file firebase-seed.json; no server, no tokens. Results come as completed Tasks.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final JsonArray accounts;
    private FirebaseUser currentUser;

    private FirebaseAuth(JsonArray accounts) {
        this.accounts = accounts;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            try (Reader reader = new InputStreamReader(FirebaseAuth.class.getClassLoader()
                    .getResourceAsStream("firebase-seed.json"), StandardCharsets.UTF_8)) {
                instance = new FirebaseAuth(
                        JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("accounts"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** For tests: signs out, as at the start. */
    public static synchronized void resetForTests() {
        getInstance().signOut();
    }

    /**
     * Fails with FirebaseAuthInvalidUserException for an unknown email and with
     * FirebaseAuthInvalidCredentialsException for a wrong password; success signs the account in.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(email)) {
                if (!account.get("password").getAsString().equals(password)) {
                    return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                            "The password is invalid."));
                }
                currentUser = new FirebaseUser(account.get("uid").getAsString());
                return Tasks.forResult(new AuthResult(currentUser));
            }
        }
        return Tasks.forException(new FirebaseAuthInvalidUserException(
                "There is no user with this email."));
    }

    /** Null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
