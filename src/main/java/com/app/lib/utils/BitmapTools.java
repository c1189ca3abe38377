package com.app.lib.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapTools {
    /**
     * Decodes a drawable resource; scaled applies the density scaling. A drawable that is not a
     * bitmap (a shape, a selector) is drawn at its intrinsic size instead.
     */
    public static Bitmap getBitmap(Resources res, int resId, boolean scaled) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = scaled;
        Bitmap bm = BitmapFactory.decodeResource(res, resId, opts);
        if (bm != null) {
            return bm;
        }
        Drawable d = res.getDrawable(resId);
        bm = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bm;
    }
}
