package com.garrivia.chickenfree.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.garrivia.chickenfree.Data.BaseValues;

/** The import page, where a recipe is copied and edited; started with title, source and url. */
public class ImportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(BaseValues.API_URL + "?import=" + getIntent().getStringExtra("url")
                + "&source=" + getIntent().getStringExtra("source"));
    }
}
