/*
 * Static helpers on an Android Context: checking connectivity, finding a per-app storage folder,
 * hiding the soft keyboard, checking a phone number's format and reading this app's package info.
 */
package com.app.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.app.lib.CustomizeApplication;

import java.io.File;

public class Tools {
    /** Null when no network is active. */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Also null when the connectivity service itself is unavailable.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is active but not yet connected, such as one still connecting, counts as
        // false.
        return info != null && info.isConnected();
    }

    /** The directory subDir under the app's external files (or internal files) folder, created if missing. */
    public static String sapi_GetStoragePath(Context context, String subDir) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), subDir);
        // The path is returned either way, whether mkdirs created the folder, found it already
        // there or failed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With no focused view, the decor view's token is used so the request still targets
            // this window.
            imm.hideSoftInputFromWindow((focus != null ? focus : activity.getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    /** Mainland mobile number: 11 digits starting 13-19. */
    public static boolean isPhoneNO(String phone) {
        // Matches the whole string: "13812345678" passes, while "12812345678" and any 10-digit
        // number fail; null gives false.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** This app's package info; an empty one if the package manager has none. */
    public static PackageInfo getPackageInfo() {
        Context ctx = CustomizeApplication.getInstance();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback has default fields, such as a null versionName and versionCode 0, so
            // callers must cope with those.
            return new PackageInfo();
        }
    }
}
