/*
 * Signs a user in with email and password through the alternate API service, then waits on
 * EventBus for loading to finish before moving on to MainActivity. A successful response marks the
 * shared Account as signed in and starts the weekly-free load; a WeeklyFreeLoadedEvent or
 * LibraryLoadedEvent then closes the progress dialog and leaves the screen. The login button, the
 * Enter key and the keyboard's done action all call attemptLogin, the last two only while both
 * fields hold text. EventBus registration lasts from onStart to onStop, and both subscribers are
 * sticky, so a result posted while the screen was stopped still arrives.
 */
package com.renveren.ototoy.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renveren.ototoy.R;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.OTAuth;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.AuthCookieStore;
import com.renveren.ototoy.utils.UrlUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import analytics.core.tracking.client.EventTracker;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends AppCompatActivity implements TextWatcher {

    public static final String TAG = "LoginActivity";

    // Views
    protected Toolbar toolbar;
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private Button loginButton;
    private Button qrCodeLoginButton;

    private ProgressDialog progressDialog;

    private int authAttempts = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.login));
        setSupportActionBar(toolbar);

        emailField = (AutoCompleteTextView) findViewById(R.id.et_login);
        passwordField = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.buttonLogin);
        qrCodeLoginButton = (Button) findViewById(R.id.buttonQRCodeLogin);

        // One watcher serves both fields, so afterTextChanged rechecks both whichever one changed.
        emailField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);

        // Starts disabled; afterTextChanged enables it once both fields hold text and disables it
        // again if either is emptied.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(loginClickListener);
        qrCodeLoginButton.setOnClickListener(qrLoginClickListener);

        findViewById(R.id.cb_show_password).setOnClickListener(showPasswordListener);
        findViewById(R.id.loginReadAgreement).setOnClickListener(agreementClickListener);
        findViewById(R.id.signUpButton).setOnClickListener(signUpClickListener);

        passwordField.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of Enter is handled, so the matching key-up does not start a
                // second login; returning false with an empty field lets the key take its default
                // action.
                if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    if (isInputValid()) {
                        attemptLogin();
                        return true;
                    }
                }
                return false;
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // Same rule as the key listener: the done action logs in only when both fields are
                // non-empty, and is otherwise left to default handling.
                if (id == EditorInfo.IME_ACTION_DONE && isInputValid()) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    View.OnClickListener loginClickListener = view -> {
        attemptLogin();
    };

    /**
     * Checks only that each field is non-empty; there is no format check, so a single space counts
     * as input.
     */
    private boolean isInputValid() {
        return !(TextUtils.isEmpty(emailField.getText())) && !(TextUtils.isEmpty(passwordField.getText()));
    }

    View.OnClickListener qrLoginClickListener = view -> {
        startActivity(new Intent(getApplication(), QRCodeLoginActivity.class));
    };

    View.OnClickListener showPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A checked box selects the visible-password variation and an unchecked one the masked
            // variation, both within the text class.
            int inputType = (((CheckBox) findViewById(R.id.cb_show_password)).isChecked() ? InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type can move the cursor, so its position is read first and set
            // back afterwards when it is past the start.
            int position = passwordField.getSelectionStart();
            passwordField.setInputType(inputType);
            if (position > 0)
                passwordField.setSelection(position);
        }
    };

    View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplication(), WebviewActivity.class);
            intent.putExtra("extra.url", UrlUtils.STORE_DOMAIN + "guide/rule");
            intent.putExtra("title", getString(R.string.agreement));
            startActivity(intent);
        }
    };

    View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    View.OnClickListener signUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplication(), SingUpActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Each call replaces progressDialog with a new dialog and sends the credentials exactly as
     * typed, with no trimming. The request runs on a new thread and its result is handled on the
     * main thread, where the toast and dialog calls must run.
     */
    public final void attemptLogin() {

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // Clears everything this cookie store holds before the request, so nothing saved from an
        // earlier sign-in is left in it.
        new AuthCookieStore(getApplicationContext()).removeAll();

        HashMap<String, String> authData = new HashMap<String, String>();
        authData.put("email", email);
        authData.put("password", password);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_activity_authenticating));
        // The dialog stays up until a result arrives. It is closed on rejection, on error, or by
        // the first of freeLoadDone and loadDone after a successful login.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ApiClients.getAlternateApiService().login(email, password)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OTAuth>() {
                    @Override
                    public void onNext(OTAuth otAuth) {
                        // On success the dialog is left showing; it is closed in freeLoadDone or
                        // loadDone once loading finishes. The email is read from the field again at response
                        // time.
                        if (otAuth.result) {
                            Account.getInstance().setEmailAddress(emailField.getText().toString());
                            Account.getInstance().setAuthed(true);
                            EventTracker.getInstance().logEvent("login", null);
                            // From here the screen waits for a WeeklyFreeLoadedEvent or
                            // LibraryLoadedEvent on the bus, handled by freeLoadDone and loadDone.
                            ContentLoader.loadWeeklyFree();
                        } else {
                            // A false result keeps the typed fields so the user can correct them
                            // and try again.
                            Toast.makeText(getApplicationContext(), R.string.invalid_login_or_password, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only closes the dialog: no message is shown and the fields keep
                        // their text.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventTracker.getInstance().startSession(this);
        // Registering in onStart means sticky events posted while the screen was stopped are
        // delivered here on return.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventTracker.getInstance().stopSession();
        // After unregistering, non-sticky posts are missed until the next onStart; sticky ones
        // wait for re-registration.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so an WeeklyFreeLoadedEvent posted before registration is still delivered and this screen
     * moves straight on to MainActivity. A screen that has already moved on, or a signed-out
     * account (a load of an ended session still answering), goes nowhere.
     */
    @Subscribe(sticky = true)
    public void freeLoadDone(WeeklyFreeLoadedEvent flag) {
        if (isFinishing() || !Account.getInstance().authed) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Calling finish after starting MainActivity takes this screen out of the back stack, so
        // back does not return to the login form.
        startActivity(new Intent(getApplication(), MainActivity.class));
        finish();
    }

    /**
     * Handles the library-load result: a failed load restarts the login screen, a successful one
     * starts five category loads and moves to MainActivity.
     */
    @Subscribe(sticky = true)
    public void loadDone(LibraryLoadedEvent flag) {
        // Ignored as in freeLoadDone.
        if (isFinishing() || !Account.getInstance().authed) {
            return;
        }
        // This flag may come first; either way the screen leaves, so its dialog goes with it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // On failure the sticky event is removed before the new LoginActivity starts; otherwise
        // that screen, registering in onStart while the account is still marked signed in, would
        // receive the same failed event and restart itself again.
        if (!flag.loaded) {
            EventBus.getDefault().removeStickyEvent(flag);
            startActivity(new Intent(getApplication(), LoginActivity.class));
            finish();
            return;
        }
        // Five loaders, one per TrackListCache category, each started with loadCurrent; the screen
        // moves to MainActivity as soon as the five calls return and waits on no result from them.
        ContentLoader recentPurchaseLoader = new ContentLoader();
        recentPurchaseLoader.category = TrackListCache.getRecentPurchase();
        recentPurchaseLoader.loadCurrent();
        ContentLoader newReleaseLoader = new ContentLoader();
        newReleaseLoader.category = TrackListCache.getNewRelease();
        newReleaseLoader.loadCurrent();
        ContentLoader rankingAlbumLoader = new ContentLoader();
        rankingAlbumLoader.category = TrackListCache.getRankingAlbum();
        rankingAlbumLoader.loadCurrent();
        ContentLoader rankingSingleLoader = new ContentLoader();
        rankingSingleLoader.category = TrackListCache.getRankingSingle();
        rankingSingleLoader.loadCurrent();
        ContentLoader recentPurchaseBackupLoader = new ContentLoader();
        recentPurchaseBackupLoader.category = TrackListCache.getRecentPurchaseBackup();
        recentPurchaseBackupLoader.loadCurrent();
        startActivity(new Intent(getApplication(), MainActivity.class));
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (null != loginButton)
            loginButton.setEnabled(isInputValid());
    }
}
