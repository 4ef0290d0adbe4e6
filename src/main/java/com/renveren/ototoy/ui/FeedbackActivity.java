/*
 * Collects a feedback category and text and sends them to the server from the toolbar's send
 * action. onOptionsItemSelected checks that the text is not empty and appends app version and
 * device details. It then shows a progress dialog and subscribes to sendFeedback. The reply is
 * handled on the main thread: success shows a thanks dialog whose OK closes the screen, while a
 * false result or an error shows a toast. The subscription is kept in a field so onDestroy can
 * drop it.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.renveren.ototoy.R;
import com.renveren.ototoy.models.OTAuth;
import com.renveren.ototoy.utils.ApiClients;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity to send feedback to developer
 */
public class FeedbackActivity extends AppCompatActivity {
    final static String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Set to the activity itself in onCreate, since the dialogs need an activity context; toasts
     * use the application context instead.
     */
    Context context;
    ProgressDialog progressDialog;
    protected Toolbar toolbar;
    private EditText bodyEditText;
    private Spinner spinner;
    /**
     * Null until the first send; each later send replaces it with the new request.
     */
    private Subscription sending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.feedback));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        spinner = (Spinner) findViewById(R.id.feedback_spinner);
        bodyEditText = (EditText) findViewById(R.id.feedback_body);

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
    public void onDestroy() {
        // A reply that comes after the screen has gone has no screen to show on.
        if (sending != null) {
            sending.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.feedback_send:
                // isEmpty tests only the length, so text made only of spaces passes and is sent.
                if (TextUtils.isEmpty(bodyEditText.getText())) {
                    new AlertDialog.Builder(context).setMessage(R.string.feedback_empty).setPositiveButton("OK", null).show();
                } else {
                    // The category is the spinner's selected item converted to text.
                    final String category = spinner.getSelectedItem().toString();
                    String body = bodyEditText.getText().toString();

                    PackageManager packageManager = this.getPackageManager();
                    PackageInfo packageInfo;
                    // The body becomes the user's text, a blank line, a dashed line, then
                    // Musicapp-android with versionName and versionCode in parentheses. If the
                    // package lookup fails, that version line is left out. The line after the
                    // catch always adds another dashed line with brand, model and Android release.
                    try {
                        packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
                        body += "\n\n--------\nMusicapp-android " + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    body += "\n--------\n" + Build.BRAND + " " + Build.MODEL + " " + "Android" + " " + Build.VERSION.RELEASE;

                    // The dialog is dismissed in each outcome below: success, false result and
                    // error.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.feedback_sending));
                    progressDialog.show();

                    // Sent through the alternate API service. The call runs on a new thread and
                    // the observer runs on the main thread, where it can touch the dialogs.
                    sending = ApiClients.getAlternateApiService().sendFeedback(category, body)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<OTAuth>() {
                                @Override
                                public final void onNext(OTAuth result) {
                                    // Only a true result flag counts as sent; pressing OK in the
                                    // thanks dialog closes the activity.
                                    if (result.result) {
                                        progressDialog.dismiss();
                                        new AlertDialog.Builder(context).setMessage(R.string.feedback_thanks).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.feedback_send_failed, Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public final void onCompleted() {
                                    // Nothing to do once the request has completed
                                }

                                @Override
                                public final void onError(Throwable e) {
                                    Toast.makeText(getApplicationContext(), R.string.feedback_send_failed, Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            });
                }
                return true;
            // The up arrow simply finishes the activity, leaving any request still running to be
            // dropped by onDestroy.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
