package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class WebviewActivity extends AppCompatActivity
{
  private WebView webView;
  private ProgressBar progressBar;
  private Toolbar toolbar;
  private String url;
  /**
   * Application context captured when the activity is constructed; used for the failure toast.
   */
  private Context context = OTOTOYApplication.getContext();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // requestFeature must run before any content is set, so it comes ahead of setContentView.
    getWindow().requestFeature(Window.FEATURE_PROGRESS);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getIntent().getStringExtra("title"));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    progressBar = (ProgressBar) findViewById(R.id.webviewprogress);

    url = getIntent().getStringExtra("extra.url");
    webView = (WebView) findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView view, int progress) {
        // The WebView reports 0 to 100 while the window progress scale runs to 10000, so 50
        // percent becomes 5000.
        WebviewActivity.this.setProgress(progress * 100);
        if (progress == 100) {
          progressBar.setVisibility(View.GONE);
          webView.setAlpha(1f);
        }
      }
    });

    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only plain http links leave the app; https and other schemes return false and load
        // inside this WebView.
        if (url != null && url.startsWith("http://")) {
          view.getContext().startActivity(
                  new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          return true;
        } else {
          return false;
        }
      }
    });

    Request request = new Request.Builder()
            .url(url)
            .method("GET", null)
            .build();

    OTOTOYApplication.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e)
      {
        // Callbacks arrive on a background thread; toasts need the UI thread.
        runOnUiThread(() -> Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show());
        // Posts the plain string loadFailed, so only subscribers taking a String parameter receive
        // it.
        EventBus.getDefault().post("loadFailed");
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        Pattern p = Pattern.compile("</style>");
        Matcher m = p.matcher(body);
        // replaceFirst changes only the first closing style tag and leaves the body unchanged if
        // there is none; the replacement has no dollar sign or backslash, so it is inserted
        // literally.
        final String newBody = m.replaceFirst("@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/GenShinGothic-Regular.ttf\")}" +
                "@font-face {font-family: MyFontBold;src: url(\"file:///android_asset/fonts/GenShinGothic-Bold.ttf\")}" +
                "* {font-family: MyFont;}#article h1 { font-family:MyFontBold;}#article h2 { font-family:MyFontBold;}#article h3 { font-family:MyFontBold;}#article h4 { font-family:MyFontBold;}#article h5 { font-family:MyFontBold;}#article h6 { font-family:MyFontBold;}</style>");
        runOnUiThread(
                ()-> {
                  // Loading must happen on the UI thread because WebView methods may not be called
                  // from the OkHttp callback thread.
                  loadHtml(newBody);
                }
        );
      }

      private void loadHtml(String body) {
        // Passing the page address as base URL lets relative links and assets in the HTML resolve
        // against the original site.
        webView.loadDataWithBaseURL(url, body, "text/html", "UTF-8", null);
      }
    });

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
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }
}
