/*
 * Holds the app folder path, read once from the external storage root when the class loads.
 */
package com.zenroro.weddinghairstyles2014.util;

import android.os.Environment;

public class MyConfig {
    /** The app's folder on external storage, ending with a separator. */
    public static final String cachePath = Environment.getExternalStorageDirectory().getPath()
            + "/WeddingHairstyles/";
}
