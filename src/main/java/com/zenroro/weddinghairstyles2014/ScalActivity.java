/*
 * Shows one picture at full size: loadImage is called with sample size 1, so the picture is not
 * scaled down when decoded. A picture already in the cache comes back at once and is set here.
 * Otherwise it is downloaded, and the callback sets it on the same ImageView later.
 */
package com.zenroro.weddinghairstyles2014;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenroro.weddinghairstyles2014.util.ImageUtil;

/** Shows the whole picture named by the "url" extra. */
public class ScalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scal);
        final ImageView img = (ImageView) findViewById(R.id.scal_img);
        String url = getIntent().getStringExtra("url");
        // The cache file is named by the MD5 of the URL under the shared picture folder, so a
        // picture another screen cached is reused without a download.
        Bitmap bitmap = ImageUtil.loadImage(ImageUtil.getCacheImgPath().concat(ImageUtil.md5(url)),
                url, new ImageUtil.ImageCallback() {
                    @Override
                    public void loadImage(Bitmap bitmap, String imagePath) {
                        img.setImageBitmap(bitmap);
                    }
                }, 1);
        // Null means the download is still running, or the cached file did not decode.
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
        }
    }
}
