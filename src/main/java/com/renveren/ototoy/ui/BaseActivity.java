package com.renveren.ototoy.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the screens that carry the player panel: whether the screen's content is ready, and the
 * Cast button of its options menu.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected boolean ready = false;

    protected MenuItem mediaRouteMenuItem;
}
