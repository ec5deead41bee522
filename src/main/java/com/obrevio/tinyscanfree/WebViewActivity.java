/*
 * Loads a web page into a WebView and keeps it hidden while a progress bar shows until the load
 * completes. onCreate prepares the window and layout, then initUI wires the views, picks the cache
 * mode, starts loading and attaches a callback that toggles bar and page visibility.
 */
package com.obrevio.tinyscanfree;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obrevio.tinyscan.R;

/**
 * 隐私权的显示界面
 */

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar process_progreebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to come before setContentView, since Android refuses window feature
        // requests after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        mapp = MyApplication.getApplication(context);
        // The screen is locked to portrait only when isPad() returns false.
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.webview_activity);
        initUI();
    }

    private void initUI() {
        webView = (WebView) findViewById(R.id.webView);
        process_progreebar = (ProgressBar) findViewById(R.id.process_progreebar);

        WebSettings webSettings = webView.getSettings();
        // An expired cached copy is still used, and the network is contacted only when no cache
        // entry exists.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.loadUrl("http://www.scanner-site.example/scannerprivacy/");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress under 100, such as 40, keeps the bar visible and the page GONE;
                // reaching 100 reverses both.
                if (newProgress == 100) {
                    // 网页加载完成
                    process_progreebar.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    // 加载中
                    process_progreebar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        });

    }

}
