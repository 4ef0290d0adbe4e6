/*
 * Displays one news item handed over in the launching Intent: its HTML gets a font rule injected
 * and is loaded into a WebView with the item's URL as the base. A progress bar appears when a page
 * starts and is hidden once WebView progress reaches 100, when the view is also made fully opaque.
 * Link navigation is sent out as an ACTION_VIEW intent rather than followed in place. Without a
 * network connection nothing is loaded and a toast is shown; an EventTracker session spans onStart
 * to onStop.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renveren.ototoy.R;
import com.renveren.ototoy.models.OTNewsContent;
import com.renveren.ototoy.utils.MediaUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsContentActivity extends AppCompatActivity {

    private static final String TAG = "NewsContentActivity";
    private Toolbar toolbar;
    private OTNewsContent newsContent;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        // From Lollipop on, the content is laid out as if fullscreen behind the status bar, with
        // stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = findViewById(android.R.id.content);
            decorView
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_newscontent);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("news");
        // The launching Intent must carry a Bundle under "news" with the item stored under
        // "newsContent".
        newsContent = bundle.getParcelable("newsContent");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.tab_title_now_news));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.webviewprogress);
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);

        final Activity activity = this;
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000 while WebView reports 0 to 100, so a
                // WebView value of 45 becomes 4500.
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setAlpha(1);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation the page tries is handed to whatever app handles ACTION_VIEW for
                // that URL; returning true keeps the WebView on the article.
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });

        if (MediaUtils.isNetworkConnected()) {
            String mimeType = "text/html";
            String encoding = "UTF-8";

            // replace existing fonts
            Pattern p = Pattern.compile("</style>");
            // Only the first </style> is replaced, so the font rules end the first style block,
            // and HTML with no style block loads unchanged. For example "p{}</style>" becomes
            // "p{}@font-face{...}body {font-family: MyFont;}</style>".
            Matcher m = p.matcher(newsContent.html);
            String content = m.replaceFirst("@font-face {font-family: MyFont;" +
                    "src: url(\"file:///android_asset/fonts/GenShinGothic-Regular.ttf\")}" +
                    "body {font-family: MyFont;}</style>");
            // Using the item's URL as the base resolves relative links and resources in the HTML
            // against the article's own address.
            webView.loadDataWithBaseURL(newsContent.url, content, mimeType, encoding, null);
        } else {
            Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        EventTracker.getInstance().startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventTracker.getInstance().stopSession();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The user clicked the home button.
                // finishing this Activity should return to the Activity that called this one.
                finish();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }
}
