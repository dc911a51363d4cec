/*
 * Shows text as a short toast; Toast needs a thread with a Looper, so call it from the main
 * thread.
 */
package com.zenroro.weddinghairstyles2014.util;

import android.content.Context;
import android.widget.Toast;

public class MxxToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
