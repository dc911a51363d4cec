/*
 * Robolectric tests of DetailActivity, opened through Start.open against StatsServer. The server
 * starts once on the http.proxyPort port; it serves a generated 500x750 PNG and counts opens and
 * likes per channel and id. Each open takes the next number from the static counter ids, so server
 * counts, ACache files and saved lists never mix between tests. serve resets Tools.jsondata and
 * deletes the cached picture, so each test downloads again. Assertions read the activity's
 * package-visible views and Robolectric's shadows of toasts, clipboard, started intents, the
 * WebView and the log.
 */
package com.zenroro.weddinghairstyles2014;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.google.ads.AdView;
import com.zenroro.weddinghairstyles2014.util.ImageUtil;
import com.zenroro.weddinghairstyles2014.util.MyConfig;
import com.zenroro.weddinghairstyles2014.util.Tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * The picture is fetched from StatsServer directly. http.proxyPort must be set, or parsing it
     * in serve throws.
     */
    static final String PICTURE = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/bride.png";
    /**
     * The related-apps page DetailActivity loads; tests append the keyword and subcat_id.
     */
    static final String RELATED = "http://www.site-one.example/2013/app_api_center/related_apps.php?keyword=";
    /**
     * Null until the first test runs; serve treats a non-null value as proof that the server is
     * running.
     */
    static File pictures;
    /**
     * Raised before every open, so after an open it holds that screen's id.
     */
    static int ids;

    @Before
    public void serve() throws Exception {
        if (pictures == null) {
            pictures = Files.createTempDirectory("pictures").toFile();
            // An all-black 500x750 PNG that the server answers as /bride.png.
            ImageIO.write(new BufferedImage(500, 750, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "bride.png"));
            // The returned server is not kept and runs until the JVM ends.
            StatsServer.start(Integer.parseInt(System.getProperty("http.proxyPort")), pictures);
        }
        // Tools' statics survive between tests, so each test starts with no saved ids.
        Tools.jsondata = new JSONObject();
        // The next open of PICTURE must download it again; deleting a missing file does nothing.
        cached(PICTURE).delete();
    }

    static File cached(String url) {
        // Matches the path the app builds: cache folder plus the MD5 of the URL.
        return new File(ImageUtil.getCacheImgPath(), ImageUtil.md5(url));
    }

    static DetailActivity open(String caption, String picture) throws InterruptedException {
        // Fields are id, tab, caption, picture, likes, shares; the first open gets id "1", and
        // "hair" becomes the stats channel.
        return Start.open(Start.item("" + ++ids, "hair", caption, picture, "10", "3"));
    }

    static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static String clip(DetailActivity a) {
        // Concatenation turns an empty clipboard into "null" instead of throwing.
        return "" + a.getSystemService(ClipboardManager.class).getText();
    }

    @Test
    public void openShowsItemAndReportsIt() throws Exception {
        // An empty picture URL means open waits for no download.
        DetailActivity a = open("Braided updo & veil", "");
        assertEquals("Braided updo & veil", "" + a.tv.getText());
        assertEquals("10", "" + a.tvding.getText());
        assertEquals("3", "" + a.tvshare.getText());
        assertEquals(Tools.action_bar_title, a.getSupportActionBar().getTitle());
        assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(((LinearLayout) a.findViewById(R.id.adViewLayout_detail)).getChildAt(0) instanceof AdView);
        // The caption is URL-encoded, with a space as %20 and & as %26, and a fixed
        // subcat_id=headpieces follows.
        assertEquals(RELATED + "Braided%20updo%20%26%20veil&subcat_id=headpieces", shadowOf(a.webview).getLastLoadedUrl());
        File kept = new File(a.getCacheDir(), "ACache/like" + ids);
        // The entry is written off the main thread, so this waits up to 5 seconds.
        assertTrue(Start.idleUntil(() -> kept.isFile()));
        // The value after the space is the id; splitting works because ids hold no spaces.
        String[] lapseAndValue = new String(Files.readAllBytes(kept.toPath())).split(" ");
        assertEquals("" + ids, lapseAndValue[1]);
        // 604800000 ms is 7 days; the 60000 ms delta covers the time between the write and this
        // check.
        assertEquals(System.currentTimeMillis() + 604800000L, Long.parseLong(lapseAndValue[0]), 60000);
        // Counts are [opens, likes]: the open was reported once and no like was sent.
        assertArrayEquals(new int[] {1, 0}, StatsServer.COUNTS.get("hair/" + ids));
    }

    @Test
    public void pictureIsDownloadedCachedAndFitsTheScreen() throws Exception {
        DetailActivity a = open("Veil", PICTURE);
        // 375 is half the served 750-pixel height.
        assertEquals(375, a.imgs.getDrawable().getIntrinsicHeight());
        // At density 1, 16dp is 16px, so 304 * 375 / 250 = 456.
        assertEquals(456, a.imgs.getLayoutParams().height); // 375 * (320px less 16dp) / 250
        assertEquals(101, a.getHeight(3, 1)); // 304 / 3, truncated
        String gone = PICTURE.replace("bride", "gone");
        // The server has no gone.png, so a picture can only appear if the cached copy is read
        // before any download.
        Files.copy(cached(PICTURE).toPath(), cached(gone).toPath());
        assertNotNull(open("Veil", gone).imgs.getDrawable());
        DetailActivity none = open("Veil", "");
        // Without a picture, both the image and the separator line are hidden.
        assertEquals(View.GONE, none.imgs.getVisibility());
        assertEquals(View.GONE, none.line.getVisibility());
    }

    @Test
    public void tappingThePictureShowsItWhole() throws Exception {
        DetailActivity a = open("Veil", PICTURE);
        a.imgs.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ScalActivity.class.getName(), intent.getComponent().getClassName());
        // The picture is already cached by the open above, so ScalActivity gets it at once.
        ScalActivity scal = Robolectric.buildActivity(ScalActivity.class, intent).setup().get();
        // The full 750 pixels, since ScalActivity decodes with sample size 1.
        assertEquals(750, ((ImageView) scal.findViewById(R.id.scal_img)).getDrawable().getIntrinsicHeight());
    }

    @Test
    public void likeCountsOnceSavesTheIdAndReportsIt() throws Exception {
        // An existing "loved" list with one entry at index "0", so this like must land at index
        // "1".
        Tools.jsondata.put("loved", new JSONObject().put("0", "7"));
        DetailActivity a = open("Veil", "");
        a.ding.performClick();
        assertEquals(R.drawable.itemdigg2, shadowOf(a.ding_img.getBackground()).getCreatedFromResId());
        // The shown count rises from the item's 10 to 11.
        assertEquals("11", "" + a.tvding.getText());
        assertEquals(a.getString(R.string.ding_cai_success), toast());
        assertEquals("" + ids, Tools.jsondata.getJSONObject("loved").getString("1"));
        // The like also writes all of jsondata to ids.json at once.
        assertEquals(Tools.jsondata.toString(), new String(Files.readAllBytes(new File(MyConfig.cachePath, "ids.json").toPath())));
        // The like is reported in the background, so this waits for the server to count it.
        assertTrue(Start.idleUntil(() -> StatsServer.COUNTS.get("hair/" + ids)[1] == 1));
        // A second tap, this time on the icon, must change nothing and only say it was done.
        a.ding_img.performClick();
        assertEquals("11", "" + a.tvding.getText());
        assertEquals(a.getString(R.string.ding_cai_done), toast());
    }

    @Test
    public void likeOfAnIdSavedUnderItsChannelIsNotSavedAgain() throws Exception {
        // ids + 1 is the id open is about to assign, saved here under its own tab "hair".
        Tools.jsondata.put("hair", new JSONObject().put("0", "" + (ids + 1)));
        open("Veil", "").ding.performClick();
        // Because the id is already listed, no "loved" list is created.
        assertFalse(Tools.jsondata.has("loved"));
    }

    @Test
    public void shareSendsThePictureWithTheCaptionOrElseTheCaption() throws Exception {
        DetailActivity a = open("Veil", PICTURE);
        a.share.performClick();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Veil", send.getStringExtra(Intent.EXTRA_TEXT));
        // Without a picture, the share falls back to plain text with the caption.
        DetailActivity none = open("Veil", "");
        none.shareimg.performClick();
        send = shadowOf(none).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Veil", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveStoresThePictureOrSaysItIsLoadingOrCopiesTheCaption() throws Exception {
        DetailActivity a = open("Veil", PICTURE);
        a.down.performClick();
        assertEquals(a.getString(R.string.save_img_success), toast());
        // The picture goes into the device gallery through MediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
        // missing.png is answered with 404, so no file is ever cached and saving reports that it
        // is still loading.
        open("Veil", PICTURE.replace("bride", "missing")).downimg.performClick();
        assertEquals(a.getString(R.string.save_img_is_loading), toast());
        // Without a picture, saving copies the caption instead; the clipboard is shared, so
        // reading it through the first screen works.
        open("Plain veil", "").down.performClick();
        assertEquals("Plain veil", clip(a));
    }

    @Test
    public void longPressCopiesTheCaption() throws Exception {
        DetailActivity a = open("Veil", "");
        a.tv.performLongClick();
        assertEquals("Veil", clip(a));
        assertEquals("The text has been copied to the clipboard", toast());
    }

    @Test
    public void relatedPageFallsBackToTheFixedKeywordAndOpensLinksApart() throws Exception {
        // An empty caption makes the keyword fall back to "wedding-hairstyles".
        DetailActivity a = open("", "");
        String related = RELATED + "wedding-hairstyles&subcat_id=headpieces";
        assertEquals(related, shadowOf(a.webview).getLastLoadedUrl());
        // True means the WebView does not load the link itself; a new screen is started for it
        // instead.
        assertTrue(shadowOf(a.webview).getWebViewClient().shouldOverrideUrlLoading(a.webview, "http://apps.example/1"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("http://apps.example/1", shadowOf((WebView) page.findViewById(R.id.webview_page)).getLastLoadedUrl());
        // The related page itself stays where it was.
        assertEquals(related, shadowOf(a.webview).getLastLoadedUrl());
    }

    @Test
    public void upFinishesTheScreen() throws Exception {
        DetailActivity a = open("Veil", "");
        // The action bar's up button arrives as the home menu item.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void interstitialsComeOncePerIntervalWhileTheScreenHasFocus() throws Exception {
        DetailActivity a = open("Veil", "");
        SharedPreferences sp = a.getSharedPreferences("7fa3218dd", 0);
        // The first interstitial is shown once its load is reported, and adtime is stored then.
        assertTrue(Start.idleUntil(() -> sp.contains("adtime")));
        long first = sp.getLong("adtime", 0);
        // The stub logs the unit id it was given when show() is called.
        assertEquals("shown YOUR_AD_UNIT_ID", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        int shown = ShadowLog.getLogsForTag("InterstitialAd").size(); // screens of earlier tests may show theirs too
        // Two seconds later is still within the interval, so no new ad is shown and adtime stays.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(first, sp.getLong("adtime", 0));
        // Back-dating adtime by more than the interval makes the next check due.
        sp.edit().putLong("adtime", first - Tools.big_ad_interval - 1).commit();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(sp.getLong("adtime", 0) >= first);
        assertEquals(shown + 1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // After the pause, no check runs, so the -1 written next must remain.
        new Instrumentation().callActivityOnPause(a);
        sp.edit().putLong("adtime", -1).commit();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(-1, sp.getLong("adtime", 0));
        assertEquals("pause DetailActivity", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg);
    }
}
