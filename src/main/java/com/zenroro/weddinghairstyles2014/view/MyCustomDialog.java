/*
 * A Dialog that adds nothing to the platform class beyond taking a theme resource id.
 */
package com.zenroro.weddinghairstyles2014.view;

import android.app.Dialog;
import android.content.Context;

public class MyCustomDialog extends Dialog {

    public MyCustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
