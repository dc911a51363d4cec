/*
 * Fetches pictures over HTTP into a file cache named by the MD5 of their URL, and decodes them
 * with a chosen sample size. loadImage decodes a cached file at once. Otherwise it starts a thread
 * that calls download, decodes the result, and posts it to the main looper through ImageCallback.
 * Callers build the file path as getCacheImgPath() plus md5(url), which ties every screen to the
 * same cache names. download is also used directly by Tools.getImage.
 */
package com.zenroro.weddinghairstyles2014.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ImageUtil {

    /**
     * Called on the main thread, and only when a download succeeded and decoded; failures never
     * reach it.
     */
    public interface ImageCallback {
        void loadImage(Bitmap bitmap, String imagePath);
    }

    /** The picture cache folder, ending with a separator. */
    public static String getCacheImgPath() {
        // Follows MyConfig.cachePath, which is fixed when that class loads.
        return MyConfig.cachePath + "images/";
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // Signum 1 keeps the number positive. %032x zero-pads, so a digest starting with byte
            // 0x0a still yields 32 hex digits beginning "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // MD5 and UTF-8 exist on every Java platform. A null s throws inside the try, so it
            // comes out as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the picture cached at imagePath at once. Else downloads url into imagePath on a
     * background thread, hands the picture to callback on the main thread and returns null.
     * Pictures are decoded with the given sample size.
     */
    public static Bitmap loadImage(final String imagePath, final String url,
            final ImageCallback callback, int sampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A size of 2 halves each side, so a 500x750 file decodes to 250x375. Values below 1 act
        // as 1.
        options.inSampleSize = sampleSize;
        if (new File(imagePath).isFile()) {
            // A cached file that fails to decode returns null, and no download or callback
            // follows.
            return BitmapFactory.decodeFile(imagePath, options);
        }
        // A main-looper Handler lets the callback touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    download(url, new File(imagePath));
                    final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    // A body that is not a decodable picture gives null, and the callback is
                    // skipped.
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.loadImage(bitmap, imagePath);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Network and file errors end the thread with only this log entry.
                    Log.w("ImageUtil", "download failed: " + url, e);
                }
            }
        }).start();
        return null;
    }

    /** Downloads url into file, which appears only once it is whole. */
    static void download(String url, File file) throws IOException {
        // Creates the cache folder on the first download.
        file.getParentFile().mkdirs();
        // Bytes go to this sibling first. A transfer that breaks off leaves only the .part file,
        // never a file under the final name.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Only connecting is limited, to 5 seconds; no read timeout is set.
        conn.setConnectTimeout(5 * 1000);
        // For an HTTP error status such as 404, getInputStream throws before the output stream
        // opens, so nothing is written.
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        }
        // The rename is the last step, so loadImage's isFile check sees either nothing or the
        // whole picture.
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }
}
