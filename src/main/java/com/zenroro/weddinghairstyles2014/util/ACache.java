/*
 * Keeps strings as small files in an ACache folder inside the app's cache directory, one file per
 * key. get creates that folder, so every instance it returns can write at once. A put to an
 * existing key overwrites that file.
 */
package com.zenroro.weddinghairstyles2014.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Strings kept as files in the app's cache folder, each with the time it lapses. */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /** Keeps value under key for saveTime seconds: the file holds the lapse time, a space, value. */
    public void put(String key, String value, int saveTime) {
        try (FileWriter out = new FileWriter(new File(dir, key))) {
            // The 1000L makes the product a long, so large saveTime values don't overflow int. For
            // example, 604800 seconds gives now plus 604800000 ms.
            out.write((System.currentTimeMillis() + saveTime * 1000L) + " " + value);
        } catch (IOException e) {
            // A failed write is only logged, and the caller is never told.
            android.util.Log.w("ACache", "cannot keep " + key, e);
        }
    }
}
