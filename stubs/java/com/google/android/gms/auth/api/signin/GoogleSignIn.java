package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google sign-in (the sign-in service is not rebuilt): the account chosen on the
 * sign-in screen is kept on the device as the last signed-in account.
 */
public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "google_sign_in";
    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("account", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in cancelled")));
        }
        // Unlike Google Sign-In, which keeps the account with Play services, this stub stores the
        // chosen e-mail in the app's own preferences.
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("account", email).commit();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
