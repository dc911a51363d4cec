/*
 * Loads the URL from the "urlloveit" extra into the layout's WebView once, at creation, and keeps
 * no other state.
 */
package com.zenroro.weddinghairstyles2014;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page named by the "urlloveit" extra. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        ((WebView) findViewById(R.id.webview_page)).loadUrl(getIntent().getStringExtra("urlloveit"));
    }
}
