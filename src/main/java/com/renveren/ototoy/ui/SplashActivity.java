/*
 * Forwards straight to MainActivity and finishes. While resumed, it listens on the default
 * EventBus for a sticky LogoutEvent, which wipes the stored session and returns to LoginActivity
 * in a new task.
 */
package com.renveren.ototoy.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renveren.ototoy.events.LogoutEvent;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.AuthCookieStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends AppCompatActivity {

  private static final String TAG = "SplashActivity";

  private int launchCount = 0;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Layout under the status bar is requested only from Lollipop on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      findViewById(android.R.id.content)
              .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    Intent intent = new Intent(getApplication(), MainActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration lasts only from onResume to onPause; a sticky LogoutEvent still posted is
    // delivered on each register.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(sticky = true)
  public void doLogout(LogoutEvent token){
    // Removing the sticky event first stops it from being delivered again to later subscribers.
    EventBus.getDefault().removeStickyEvent(token);
    Account.getInstance().clear();
    new AuthCookieStore(getApplicationContext()).removeAll();
    TrackListCache.clearCaches();
    EventBus.getDefault().unregister(this);

    Intent intent = new Intent(this, LoginActivity.class);
    // These flags clear the existing task, so Back from the login screen does not return to
    // earlier activities.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }

}
