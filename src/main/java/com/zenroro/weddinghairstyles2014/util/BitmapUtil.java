/*
 * Renders a Drawable into a new ARGB_8888 bitmap of its intrinsic width and height.
 */
package com.zenroro.weddinghairstyles2014.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

    /** Draws the drawable into a new bitmap of its own size; a null drawable throws. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable with no intrinsic size (-1) makes createBitmap throw, because both sides must
        // be positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the drawable's own bounds, which stay set after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
