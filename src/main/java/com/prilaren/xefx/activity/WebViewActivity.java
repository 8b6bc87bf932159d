/*
 * Shows a single web page whose address arrives as the "url" extra, which start puts into the
 * launching intent. onCreate lets the base class create the content, then configures the WebView,
 * loads the page and wires the back button. onDestroy detaches the window's views before
 * destroying the WebView.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilaren.xefx.databinding.ActivityWebViewBinding;
import com.ryzenrise.seffct.R;

/**
 * 使用WebView进行加载展示的页面
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;


    @Override
    protected View createContentView() {
        // Only the binding's root is used; initWebView later looks views up with findViewById
        // rather than through the binding.
        ActivityWebViewBinding binding = ActivityWebViewBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
    }

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    private void initWebView() {
        webView = findViewById(R.id.view_web);
        String url = getIntent().getStringExtra("url");
        // Without a url nothing is configured or loaded, and the back button gets no listener.
        if (url == null) {
            return;
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WebViewActivity", "shouldOverrideUrlLoading: url->" + url);
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE fetches resources from the network on every load instead of from the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        webView.loadUrl(url);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
    }


    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // 先从视图树中移除，再销毁webView
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (decorView != null) {
            decorView.removeAllViews();
        }
        super.onDestroy();
        // Destroyed after super.onDestroy, then nulled so the reference does not outlive the
        // destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
