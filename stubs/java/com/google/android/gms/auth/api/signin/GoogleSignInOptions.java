package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Google sign-in options: whether the id is asked for, and the scopes. */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(false, new ArrayList<>(Arrays.asList(new Scope("https://www.googleapis.com/auth/games_lite"))));

    final boolean requestId;
    final List<Scope> scopes;

    private GoogleSignInOptions(boolean requestId, List<Scope> scopes) {
        this.requestId = requestId;
        this.scopes = scopes;
    }

    /**
     * Sets only the id flag and scopes; Google's builder also offers requestEmail, requestProfile
     * and requestIdToken.
     */
    public static final class Builder {
        private boolean requestId;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            requestId = options.requestId;
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, scopes);
        }
    }
}
