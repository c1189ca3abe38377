/*
 * Shows toasts either centred or at the default position. The centred variants keep the last toast
 * in the static field and cancel it first, so a quick series replaces earlier toasts rather than
 * queueing them. The resource-id form stays up long and the string form short. Default toasts are
 * not tracked, so they cannot be cancelled here.
 */
package com.app.lib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    static Toast toast;

    public static void centreToast(Context context, int id) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, id, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void centreToast(Context context, String str) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void defaultToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    public static void defaultToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}
