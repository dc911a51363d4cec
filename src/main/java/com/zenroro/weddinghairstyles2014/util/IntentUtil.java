/*
 * Starts ACTION_SEND through a chooser. One method sends plain text. The other first inserts the
 * bitmap into the MediaStore gallery to get a content Uri, then sends that as EXTRA_STREAM with
 * the text.
 */
package com.zenroro.weddinghairstyles2014.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class IntentUtil {

    public static void shareText(Context context, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a Context that is not an
        // Activity, and it is not set here, so pass an Activity.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /** Shares the bitmap, put into the gallery for a content Uri, with the text. */
    public static void shareBitmapWithText(Context context, Bitmap bitmap, String text,
            String chooserTitle) {
        // Each call adds a new gallery entry titled chooserTitle. insertImage returns null when
        // the insert fails, and Uri.parse then throws.
        Uri image = Uri.parse(MediaStore.Images.Media.insertImage(
                context.getContentResolver(), bitmap, chooserTitle, text));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
