/*
 * Keeps app-wide static state and helpers around it. The state is the action bar title, the
 * interstitial interval and jsondata, an in-memory JSON object of saved id lists. is_id_exist
 * searches those lists, and save_all_ids_to_sd writes the whole object as it stands at that
 * moment. getImage downloads through ImageUtil under the same MD5 names as the picture cache,
 * getRealPath turns a Uri into a path, and shareMsg opens a send chooser. All callers share
 * jsondata, so a change anywhere is seen everywhere.
 */
package com.zenroro.weddinghairstyles2014.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

public class Tools {
    /**
     * Public and mutable; the detail screen shows it as its action bar title.
     */
    public static String action_bar_title = "Wedding Hairstyles";
    /** The saved id lists: under each list's key, an object of index to id. */
    public static JSONObject jsondata = new JSONObject();
    /** Milliseconds between two interstitials. */
    public static long big_ad_interval = 60 * 1000;

    /** Whether id stands among the ids saved under the key tab. */
    public static boolean is_id_exist(String id, String tab) {
        // A missing key, or a value that is not an object, gives null, and the method returns
        // false.
        JSONObject ids = jsondata.optJSONObject(tab);
        if (ids != null) {
            // A linear scan over every value of the list. A null id throws as soon as the list has
            // an entry.
            for (Iterator<String> keys = ids.keys(); keys.hasNext();) {
                // optString turns a number stored as an id into text, so 7 and "7" both match.
                if (id.equals(ids.optString(keys.next()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Writes jsondata to ids.json in the app's folder on external storage. */
    public static void save_all_ids_to_sd() throws IOException {
        // The mkdirs result is ignored; if the folder can't be made, FileWriter throws.
        new File(MyConfig.cachePath).mkdirs();
        // Replaces the whole file on every call.
        try (FileWriter out = new FileWriter(MyConfig.cachePath + "ids.json")) {
            out.write(jsondata.toString());
        }
    }

    /** Downloads the picture at url into dir and returns the file's Uri. */
    public static Uri getImage(String url, File dir) throws IOException {
        // Named like the picture cache, and downloaded again on every call, replacing any earlier
        // file.
        File file = new File(dir, ImageUtil.md5(url));
        ImageUtil.download(url, file);
        return Uri.fromFile(file);
    }

    /** The file path behind a file Uri or a MediaStore Uri. */
    public static String getRealPath(Context context, Uri uri) {
        // A file Uri holds the path itself; any other Uri is queried for the MediaStore DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            // Null when the provider returns no cursor or no row.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens a chooser that sends text, with the picture when imagePath names a file. */
    public static void shareMsg(Context context, String chooserTitle, String subject, String text,
            String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (imagePath != null && new File(imagePath).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
