/*
 * Stand-in for the hi-res licence purchase screen. In-app billing is not part of this build, so
 * no purchase can be made here: the screen answers "not bought" (RESULT_CANCELED) and closes, and
 * the settings screen keeps the hi-res options as the licence check leaves them.
 */
package com.renveren.ototoy.inappbilling;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class InAppBillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
