package com.app.lib.utils;

import android.app.Activity;

import com.app.lib.R;

/**
 * Transition played right after an activity is started or finished.
 */
public class AnimationUtil {
    public static void finishActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }
}
