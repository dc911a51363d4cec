/*
 * Shows one feed item passed in the launching intent under the "model" extra: its caption, like
 * and share counts, an optional large image scaled to the screen width, and an embedded web page
 * of related content chosen by the caption. The like controls raise the shown count, record the id
 * under "loved" in Tools.jsondata and send a like request from a worker thread. The share and save
 * controls turn the shown image drawable back into a bitmap and fall back to the caption text on
 * failure. A main-thread Handler receives the like result and a two-second tick that decides when
 * to request an interstitial ad, using a timestamp kept in shared preferences.
 */
package com.zenroro.weddinghairstyles2014;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.zenroro.weddinghairstyles2014.bean.FeedItem;
import com.zenroro.weddinghairstyles2014.util.ACache;
import com.zenroro.weddinghairstyles2014.util.BitmapUtil;
import com.zenroro.weddinghairstyles2014.util.DisplayUtil;
import com.zenroro.weddinghairstyles2014.util.ImageUtil;
import com.zenroro.weddinghairstyles2014.util.IntentUtil;
import com.zenroro.weddinghairstyles2014.util.MxxToastUtil;
import com.zenroro.weddinghairstyles2014.util.MyConfig;
import com.zenroro.weddinghairstyles2014.util.Tools;
import com.zenroro.weddinghairstyles2014.view.MyCustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DetailActivity extends SherlockFragmentActivity implements View.OnClickListener,
        View.OnLongClickListener, AdListener {

    /**
     * Read from the intent in onCreate and then used without null checks by every click, share and
     * network method, so it must be set before any of them runs.
     */
    private FeedItem fm;
    /**
     * Sent as the object of the LIKE_FINISH message, so the handler's cache key becomes "like"
     * followed by this id.
     */
    private String id;
    LinearLayout ding, line, share, down, web;
    WebView webview;
    TextView tv;
    private InterstitialAd interstitial;
    ImageView imgs;
    /** ActionBar */
    private ActionBar actionBar;

    private ACache mCache;
    private AdView adView;
    private LinearLayout adViewLayout;
    Mywebview webviewclient;
    /**
     * Holds the bitmap returned directly by ImageUtil.loadImage, which onCreate shows at once when
     * it is non-null.
     */
    private Bitmap bitmap;
    /**
     * Pixel width and height of the last loaded image, passed to getHeight to size the image view.
     */
    private int w;
    private int h;

    /**
     * True only between onResume and onPause; the ADMOB_TIME handler reschedules itself only while
     * this is true, so a pause ends the tick loop until the next resume.
     */
    private boolean windowFocus = false;
    /** 是否全屏 */
    private boolean isFullScreen = false;
    /**
     * Created in buildListener; the handler reads and writes the "adtime" timestamp through this
     * pair.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    TextView tvshare;
    ImageButton shareimg;
    ImageButton ding_img;
    TextView tvding;
    /** 点赞完成 */
    public static final int LIKE_FINISH = 0x1234;
    /** ADMOB 广告 */
    public static final int ADMOB_TIME = 0x666;
    /**
     * Address of the related-content page, built in onCreate from the caption.
     */
    private String url;
    /**
     * Created in init and dismissed by AsyncImageTask when a download succeeds.
     */
    private MyCustomDialog dialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every findViewById there searches this
        // content view.
        setContentView(R.layout.detail);
        // 开始Admob广告
        adViewLayout = (LinearLayout) findViewById(R.id.adViewLayout_detail);
        // 创建广告View
        adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
        adViewLayout.addView(adView);
        adView.loadAd(new AdRequest());

        // init must run before buildListener, which attaches listeners to the views init looks up
        // and also creates sp and editor, which the ADMOB_TIME handler reads.
        init();
        buildListener();

        // 设置ActionBar
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.actionbar_dest_bg));
        // Read only after the views exist; the following lines call methods on the item directly,
        // so a missing "model" extra makes onCreate throw.
        fm = (FeedItem) getIntent().getSerializableExtra("model");

        // Reports the opened item with like=0; a tap on a like control later reports the same item
        // with like=1 through click_digg.
        ajax_ding(false);
        tv.setText(fm.getCaption());

        actionBar.setTitle(Tools.action_bar_title);
        // click_digg later parses this text as an int, so the count has to be a plain digit string
        // for a like to update it.
        tvding.setText(fm.getDing_count());
        tvshare.setText(fm.getShare_count());
        id = fm.getId();
        mCache = ACache.get(getApplicationContext());

        // An empty large-image URL hides the image and its divider; otherwise the cached file name
        // is the MD5 of the image URL inside the image cache directory.
        if (!fm.getImages_large().equals("")) {
            // 图片处理
            String imagePath = ImageUtil.getCacheImgPath().concat(
                    ImageUtil.md5(fm.getImages_large()));
            // A bitmap may come back in two ways: a non-null return value is shown straight away
            // below, and the callback applies the same sizing to a bitmap it delivers.
            bitmap = ImageUtil.loadImage(imagePath, fm.getImages_large(),
                    new ImageUtil.ImageCallback() {
                        @Override
                        public void loadImage(Bitmap bitmap, String imagePath) {
                            if (imgs != null) {
                                w = bitmap.getWidth();
                                h = bitmap.getHeight();
                                // The width fills the parent and the height comes from getHeight,
                                // so the image keeps its aspect ratio at full width.
                                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.FILL_PARENT,
                                        getHeight(w, h));
                                imgs.setLayoutParams(linearParams);
                                imgs.setImageBitmap(bitmap);
                            }
                        }
                    }, 2);
            if (bitmap != null) {
                w = bitmap.getWidth();
                h = bitmap.getHeight();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        getHeight(w, h));
                imgs.setLayoutParams(linearParams);
                imgs.setImageBitmap(bitmap);
            }
        } else {
            if (fm.getImages_large().equals("")) {
                line.setVisibility(View.GONE);
                imgs.setVisibility(View.GONE);
            }
        }
        // Tapping the image opens ScalActivity with the large-image URL under the "url" extra.
        imgs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent scalIntent = new Intent(DetailActivity.this,
                        ScalActivity.class);
                scalIntent.putExtra("url", fm.getImages_large());
                startActivity(scalIntent);
            }
        });
        // Uri.encode makes the caption safe as a query value, so spaces or ampersands cannot break
        // the query; an empty caption falls back to a fixed keyword.
        if (!fm.getCaption().equals("")) {
            url = "http://www.site-one.example/2013/app_api_center/related_apps.php?keyword="
                    + Uri.encode(fm.getCaption()) + "&subcat_id=headpieces";
            Log.v("uue", "*******" + url);
        } else {
            url = "http://www.site-one.example/2013/app_api_center/related_apps.php?keyword=wedding-hairstyles&subcat_id=headpieces";
        }

        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true); // 同上
        settings.setSupportZoom(true); // 设置是否支持变焦
        settings.setBuiltInZoomControls(true);
        // JavaScript is turned on for the related-content page.
        settings.setJavaScriptEnabled(true);
        webview.requestFocus();
        webview.loadUrl(url);
        // With this client installed, link taps inside the page go to Mywebview instead of loading
        // in place.
        webviewclient = new Mywebview();
        webview.setWebViewClient(webviewclient);
    }

    /**
     * Scales the image height to the usable width, which is the screen width minus 16dp. Example:
     * a 1080px screen at density 3 gives 1080 - 48 = 1032, so an 800x600 image gets 600 * 1032 /
     * 800 = 774. Multiplying before dividing keeps integer precision; a width of zero would throw
     * ArithmeticException.
     */
    public int getHeight(int width, int height) {
        int display_width = getResources().getDisplayMetrics().widthPixels;
        int img_real_width = display_width
                - DisplayUtil.dip2px(getApplicationContext(), 16);
        return height * img_real_width / width;
    }

    /**
     * 事件选项按钮
     * 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the activity, and the item is still passed on to the superclass
        // afterwards.
        switch (item.getItemId()) {

        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs the content view from onCreate, and must finish before buildListener, which attaches
     * listeners to the views found here.
     */
    private void init() {
        ding = (LinearLayout) findViewById(R.id.ding);
        line = (LinearLayout) findViewById(R.id.line);
        share = (LinearLayout) findViewById(R.id.share);
        down = (LinearLayout) findViewById(R.id.down);
        tv = (TextView) findViewById(R.id.tv);
        imgs = (ImageView) findViewById(R.id.imgs);
        ding_img = (ImageButton) findViewById(R.id.ding_img);
        shareimg = (ImageButton) findViewById(R.id.shareimg);
        downimg = (ImageButton) findViewById(R.id.downimg);
        tvding = (TextView) findViewById(R.id.tvding);
        tvshare = (TextView) findViewById(R.id.tvshare);
        dialog2 = new MyCustomDialog(DetailActivity.this, R.style.CustomDialog);
        dialog2.setCancelable(true);
        webview = (WebView) findViewById(R.id.webview);
    }

    ImageButton downimg;
    /**
     * Kept per activity instance only, so a newly opened detail screen allows another like for the
     * same item.
     */
    public Boolean is_voted = false;

    @SuppressLint("NewApi")
    public void click_digg() {
        if (!is_voted) {
            is_voted = true;
            ding_img.setBackground(getResources().getDrawable(
                    R.drawable.itemdigg2));
            tvding.setText(String
                    .valueOf(Integer.parseInt(tvding.getText().toString()) + 1));
            // Starts as an empty object so a missing "loved" key still leaves something to add to.
            JSONObject tab_object = new JSONObject();
            try {
                tab_object = Tools.jsondata.getJSONObject("loved");
            } catch (Exception e) {
            }
            try {
                if (!Tools.is_id_exist(fm.getId(), fm.getTab())) {
                    // New ids go under the current entry count as their key, so with keys "0" to
                    // "2" already present the id is stored under "3" before the whole set is
                    // saved.
                    tab_object.put("" + tab_object.length(), fm.getId());
                    Tools.jsondata.put("loved", tab_object);
                    Tools.save_all_ids_to_sd();
                }
            } catch (Exception e) {
            }
            ajax_ding(true);
            Toast.makeText(getApplicationContext(),
                    R.string.ding_cai_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.ding_cai_done,
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a GET query from the item's tab, id and like flag and sends it on a new thread with a
     * 5-second connect timeout. Only a 200 response posts LIKE_FINISH to the handler, so the cache
     * write happens on the main thread; other responses and exceptions are only logged.
     */
    public void ajax_ding(Boolean is_like) {
        final String score_str;
        if (is_like) {
            score_str = "&like=1";
        } else {
            score_str = "&like=0";
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    String path = "http://stats.site-two.example/duanzi_xilie/proc/ding.php?email=1@mail.example&channel="
                            + fm.getTab()
                            + "&id="
                            + fm.getId()
                            + score_str
                            + "&version=1.0&device=android";
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    Log.v("yui", "*************" + path);
                    conn.setConnectTimeout(5 * 1000);
                    if (conn.getResponseCode() == 200) {
                        handler.sendMessage(handler.obtainMessage(LIKE_FINISH,
                                id));
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 保存图片
     * 
     */
    private void down() {
        // Without an image there is nothing to save, so the caption is copied to the clipboard
        // instead. Otherwise the shown drawable is inserted into the media store titled with the
        // item id, and any exception shows the save_img_is_loading message.
        if (fm.getImages_large().equals("")) {
            onLongClick(tv);
        } else {
            try {
                Bitmap bitmap = BitmapUtil.drawableToBitmap(imgs.getDrawable());
                MediaStore.Images.Media.insertImage(
                        getContentResolver(), bitmap, fm.getId(), "");
                MxxToastUtil.showToast(DetailActivity.this,
                        getString(R.string.save_img_success));
            } catch (Exception e) {
                MxxToastUtil.showToast(DetailActivity.this,
                        getString(R.string.save_img_is_loading));
            }

        }
    }

    /**
     * 分享
     */
    private void share() {
        // Shares the shown image together with the caption; if getting the bitmap or sharing it
        // throws, only the caption text is shared.
        try {
            Bitmap bitmap = BitmapUtil.drawableToBitmap(imgs.getDrawable());
            String chooserDialogTitleString_img = getResources().getString(
                    R.string.menu_action_share);
            IntentUtil.shareBitmapWithText(this, bitmap, fm.getCaption(),
                    chooserDialogTitleString_img);

        } catch (Exception e) {
            String chooserDialogTitleString = getResources().getString(
                    R.string.menu_action_share);
            IntentUtil.shareText(this, fm.getCaption(),
                    chooserDialogTitleString);
        }
    }

    @Override
    public void onClick(View v) {
        // Each action has a container and a button, and both ids route to the same method;
        // exceptions from a like are dropped here.
        switch (v.getId()) {
        // 分享
        case R.id.share:
            share();
            break;
        case R.id.shareimg:
            share();
            break;
        case R.id.ding:
            try {
                click_digg();
            } catch (Exception e) {
            }
            break;
        case R.id.ding_img:

            try {
                click_digg();
            } catch (Exception e) {
            }
            break;
        case R.id.down:
            down();
            break;
        case R.id.downimg:
            down();
            break;
        default:
            break;
        }
    }

    /**
     * Besides the click listeners this also creates the preferences and editor that the ad tick
     * reads, and makes a long press on the caption copy it.
     */
    private void buildListener() {
        // 顶
        ding_img.setOnClickListener(this);
        ding.setOnClickListener(this);
        // 分享
        shareimg.setOnClickListener(this);
        share.setOnClickListener(this);
        // 保存图片
        downimg.setOnClickListener(this);
        down.setOnClickListener(this);
        sp = getSharedPreferences("7fa3218dd", MODE_PRIVATE);
        tv.setOnLongClickListener(this);
        editor = sp.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        this.windowFocus = true;
        // Each resume starts a thread that waits two seconds and then posts the first ADMOB_TIME
        // tick to the handler.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(ADMOB_TIME);
            }
        }).start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        this.windowFocus = false;
    }

    /*
     * HanderMessage处理器
     */
    private Handler handler = new Handler() {

        // An ADMOB_TIME tick does work only while the window is focused. If more than
        // Tools.big_ad_interval ms have passed since "adtime", an interstitial is requested;
        // either way another tick is posted two seconds later. Example: with an interval of 60000,
        // an adtime of 100000 and a current time of 130000, the gap of 30000 is too small, so it
        // only reschedules.
        public void handleMessage(Message msg) {
            // 广告弹出时间
            if (msg.what == ADMOB_TIME) {
                if (windowFocus) {
                    long adTime = sp.getLong("adtime", -1);
                    if ((System.currentTimeMillis() - adTime) > Tools.big_ad_interval) {
                        if (!isFullScreen) {
                            interstitial = new InterstitialAd(
                                    DetailActivity.this,
                                    "YOUR_AD_UNIT_ID");
                            AdRequest adRequest = new AdRequest();
                            interstitial.loadAd(adRequest);
                            interstitial.setAdListener(DetailActivity.this);
                            // The timestamp is stored when the request is made, not when an ad is
                            // shown, so the interval counts from the request.
                            editor.putLong("adtime", System.currentTimeMillis());
                            editor.commit();
                        }
                        handler.sendEmptyMessageDelayed(ADMOB_TIME, 2 * 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(ADMOB_TIME, 2 * 1000);
                    }
                }
            }
            // 赞完成
            else if (msg.what == LIKE_FINISH) {
                // Caches the liked id under "like" plus the id, with 604800 (7 × 24 × 3600) as the
                // time argument.
                mCache.put("like" + msg.obj, String.valueOf(msg.obj),
                        604800);
            }
            super.handleMessage(msg);
        };
    };

    /**
     * 关闭广告
     */
    @Override
    public void onDismissScreen(Ad arg0) {

    }

    @Override
    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

    }

    @Override
    public void onLeaveApplication(Ad arg0) {

    }

    @Override
    public void onPresentScreen(Ad arg0) {

    }

    /**
     * 广告加载完成
     */
    @Override
    public void onReceiveAd(Ad ad) {
        // Shows the interstitial as soon as its ad arrives; any other ad reported here is ignored.
        if (ad == interstitial) {
            interstitial.show();
        }
    }

    /**
     * Downloads the image at path in the background and then shares it together with content.
     */
    private void asyncImageLoad(final String content, String path) {
        // 分享
        new AsyncImageTask(content).execute(path);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onLongClick(View v) {
        // Copies the caption to the clipboard; down also calls this directly for items without an
        // image. Returning false leaves the long press unconsumed.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(fm.getCaption());
        Toast.makeText(getApplicationContext(),
                "The text has been copied to the clipboard", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Saves the image into MyConfig.cachePath off the main thread; a null result means the
     * download failed.
     */
    private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
        String content = "";

        public AsyncImageTask(String content) {
            this.content = content;
        }

        @Override
        protected Uri doInBackground(String... params) {
            try {
                return Tools.getImage(params[0],
                        new File(MyConfig.cachePath));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * 下载完成后通过手机本身带有的分享功能实现图文分享
         * 
         * @param result
         */
        @Override
        protected void onPostExecute(Uri result) {
            // On failure nothing runs here, so dialog2 is not dismissed and nothing is shared.
            if (result != null) {
                dialog2.dismiss();
                String realPath = Tools.getRealPath(DetailActivity.this, result);
                Tools.shareMsg(DetailActivity.this, "Choose",
                        "World Cup 2014", content, realPath);
            }
        }
    }

    /**
     * Sends every link tapped in the related-content page to WebViewActivity under the "urlloveit"
     * extra.
     */
    public class Mywebview extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // 另起界面显示
            Intent webViewIntent = new Intent(DetailActivity.this,
                    WebViewActivity.class);
            webViewIntent.putExtra("urlloveit", url);
            startActivity(webViewIntent);
            // Returning true keeps this embedded view on the related-apps page while the new
            // activity shows the link.
            view.stopLoading();
            return true;
        }

    }

}
