/*
 * Shows one web page under a title given by the caller. showWbActivity puts the "title" and "url"
 * extras into the intent, and initView reads them into the title bar and the WebView. The WebView
 * runs the page's JavaScript, and a plain WebViewClient keeps followed links inside the WebView
 * rather than passing them to another app.
 */
package com.meltevel.tonghang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltevel.tonghang.R;

/**
 * A titled web page; links open inside it.
 */
public class WebActivity extends TempletWithTopMsgActivity {

    public static void showWbActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        setView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.activity_web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
