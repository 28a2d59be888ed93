/*
 * Opens the URL passed in the starting intent's "url" extra in a web view with JavaScript on.
 * MainActivity starts it when a page link is followed, as the tests show.
 */
package com.melronex.molwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.yeuhoabinh.ngaydeplicham2019lichamhomnay.R;

import im.delight.android.webview.AdvancedWebView;

public class ResultActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        AdvancedWebView webView = findViewById(R.id.resultWebview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"), false);
    }
}
