package com.zenroro.weddinghairstyles2014;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.google.ads.AdView;
import com.zenroro.weddinghairstyles2014.bean.FeedItem;
import com.zenroro.weddinghairstyles2014.util.ImageUtil;
import com.zenroro.weddinghairstyles2014.util.MyConfig;
import com.zenroro.weddinghairstyles2014.util.Tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    static File pictures;
    static final String PICTURE = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/bride.png";
    static int ids;

    @Before
    public void serve() throws Exception {
        if (pictures == null) {
            pictures = Files.createTempDirectory("pictures").toFile();
            ImageIO.write(new BufferedImage(500, 750, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "bride.png"));
            StatsServer.start(Integer.parseInt(System.getProperty("http.proxyPort")), pictures);
        }
        Tools.jsondata = new JSONObject();
        new File(ImageUtil.getCacheImgPath(), ImageUtil.md5(PICTURE)).delete();
    }

    static FeedItem item(String caption, String picture) {
        FeedItem item = new FeedItem();
        item.setId("" + ++ids);
        item.setTab("hair");
        item.setCaption(caption);
        item.setImages_large(picture);
        item.setDing_count("10");
        item.setShare_count("3");
        return item;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void openShowsItemAndReportsIt() throws Exception {
        DetailActivity a = Start.open(item("Braided updo & veil", ""));
        assertEquals("Braided updo & veil", a.tv.getText().toString());
        assertEquals("10", a.tvding.getText().toString());
        assertEquals("3", a.tvshare.getText().toString());
        assertEquals(Tools.action_bar_title, a.getSupportActionBar().getTitle());
        assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(((android.widget.LinearLayout) a.findViewById(R.id.adViewLayout_detail)).getChildAt(0) instanceof AdView);
        assertEquals("http://www.site-one.example/2013/app_api_center/related_apps.php?keyword=Braided%20updo%20%26%20veil&subcat_id=headpieces",
                shadowOf(a.webview).getLastLoadedUrl());
        File cached = new File(a.getCacheDir(), "ACache/like" + ids);
        waitFor(() -> cached.isFile());
        String[] kept = new String(Files.readAllBytes(cached.toPath())).split(" ");
        assertEquals("" + ids, kept[1]);
        assertEquals(System.currentTimeMillis() + 604800000L, Long.parseLong(kept[0]), 60000);
        assertArrayEquals(new int[] {1, 0}, StatsServer.COUNTS.get("hair/" + ids));
    }
}
