package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

/** Stand-in for the Drive API's scopes: the app folder that saved games live in. */
public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
