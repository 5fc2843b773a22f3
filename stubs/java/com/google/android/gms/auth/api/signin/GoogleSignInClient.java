package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/** Stand-in for the Google sign-in client: it makes the intent of the sign-in screen. */
public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The sign-in screen, answered by the device's user: RESULT_OK with the chosen account's name
     * in the AccountManager.KEY_ACCOUNT_NAME extra, or a cancel.
     */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage("com.google.android.gms")
                .putExtra("requestId", options.requestId).putStringArrayListExtra("scopes", scopes);
    }
}
