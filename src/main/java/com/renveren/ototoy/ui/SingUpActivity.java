/*
 * Handles sign-up: it collects an email and password, posts them to the sign-up API and, on
 * success, marks the account as registered and starts loading content. The button is enabled only
 * when both fields are filled and the agreement box is ticked; it, the Enter key and the IME Done
 * action all go through submitSignUp. After a successful sign-up the screen does not leave by
 * itself. The sticky EventBus handlers continue the work: a WeeklyFreeLoadedEvent triggers the
 * library load, and a LibraryLoadedEvent either starts the remaining home loaders and opens
 * MainActivity, or sends the user to login. The progress dialog stays up on success and is
 * dismissed only on a failed or errored call.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renveren.ototoy.R;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.OTAuth;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SingUpActivity extends AppCompatActivity {

	public static final String TAG = SingUpActivity.class.getSimpleName();
	protected Toolbar toolbar;

	private ProgressDialog progressDialog;
	private int failedAttempts = 0;

	private AutoCompleteTextView emailField;
	private EditText passwordField;
	private Button signUpButton;




	View.OnClickListener signUpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitSignUp();
		}
	};

	/**
	 * The cursor position is saved before the input type changes and restored afterwards. At
	 * position 0 it is left as it is.
	 */
	View.OnClickListener showPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox showPassword = (CheckBox)findViewById(R.id.cb_show_password);
			int selStart = passwordField.getSelectionStart();
			int inputType;
			if (showPassword.isChecked()) {
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			} else {
				inputType = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

			passwordField.setInputType(inputType);

			if (selStart > 0) {
				passwordField.setSelection(selStart);
			}


		}
	};

	View.OnClickListener agreementClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens the store's rules page in the in-app web view, with the agreement title on the
			// toolbar.
			Intent intent = new Intent(getApplication(), WebviewActivity.class);
			intent.putExtra("extra.url", UrlUtils.STORE_DOMAIN + "guide/rule");
			intent.putExtra("title", getString(R.string.agreement));
			startActivity(intent);
		}
	};

	/**
	 * The button's enabled state is recomputed from isFormFilled when the agreement box is
	 * clicked.
	 */
	View.OnClickListener agreeCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(signUpButton != null) {
				signUpButton.setEnabled(isFormFilled());
			}
		}
	};




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signup);
		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.toolbar.setTitle(getString(R.string.signUp));
		this.setSupportActionBar(this.toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);

		emailField = (AutoCompleteTextView) findViewById(R.id.et_login);
		passwordField = (EditText) findViewById(R.id.et_password);
		signUpButton = (Button) findViewById(R.id.buttonSignUp);
		signUpButton.setEnabled(false);
		signUpButton.setOnClickListener(signUpClickListener);
		findViewById(R.id.cb_show_password).setOnClickListener(showPasswordListener);
		findViewById(R.id.cb_agree).setOnClickListener(agreeCheckListener);
		findViewById(R.id.loginReadAgreement).setOnClickListener(agreementClickListener);

		passwordField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter is acted on, so one press submits once rather
				// than on both down and up.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {

					if (keyCode == KeyEvent.KEYCODE_ENTER && isFormFilled()) {
						submitSignUp();
						return true;
					}
				}
				return false;
			}
		});
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
						if (isFormFilled()) { submitSignUp(); return true; }
						break;
					default:
						break;
				}
				return false;
			}
		});
	}




	@Override
	public void onResume() {
		super.onResume();
		// Registering on resume delivers any sticky load event already posted, so a load that
		// finished while the screen was paused is still handled.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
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
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * True only when the email and password are both non-empty and the agreement box is ticked.
	 * Text is not validated beyond being present.
	 */
	private boolean isFormFilled() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.cb_agree);
		boolean isAgreed = checkBox.isChecked();
		return (!TextUtils.isEmpty(emailField.getText()) && !TextUtils.isEmpty(passwordField.getText()) && isAgreed);
	}

	public final void submitSignUp(){
		final String email = emailField.getText().toString();
		final String password= passwordField.getText().toString();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(getString(R.string.signup_activity_authenticating));
		progressDialog.show();

		// The request runs on a new thread and its callbacks run on the main thread, where the
		// views and the dialog are touched.
		ApiClients.getAlternateApiService()
				.signup(email, password)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<OTAuth>() {
					@Override
					public void onNext(OTAuth response) {
						// On success, the account and its user are both marked non-anonymous
						// before the email and the authed flag are set. loadHome then starts the
						// content chain that the sticky handlers below finish.
						if (response.result == true) {
							Account.getInstance().anonymous = false;
							Account.getInstance().user.anonymous = false;
							Account.getInstance().save();
							Account.getInstance().setEmailAddress(emailField.getText().toString());
							Account.getInstance().setAuthed(true);
							EventTracker.getInstance().logEvent("signup", null);

							ContentLoader.loadHome();
						} else {

							// Only this exact description string selects the duplicate-email
							// message; any other failure shows the generic invalid login or
							// password message.
							if(response.description.equals("that person already exists")){
								Toast.makeText(getApplicationContext(), R.string.dupilicated_email_adddress, Toast.LENGTH_LONG).show();
							}
							else {
								Toast.makeText(getApplicationContext(), R.string.invalid_login_or_password, Toast.LENGTH_LONG).show();
							}
							progressDialog.dismiss();
						}

					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// A network or parse error closes the dialog without any message, leaving
						// the form as it was.
						progressDialog.dismiss();
					}
				});
	}

	@Subscribe(sticky = true)
	public void freeLoadDone(WeeklyFreeLoadedEvent flag) {
		// Once this screen has moved on, the main screen's own loads are not its business.
		if (isFinishing()) {
			return;
		}
		ContentLoader loader = new ContentLoader();
		loader.category = TrackListCache.getLibrary();
		loader.loadCurrent();
	}

	@Subscribe(sticky = true)
	public void loadDone(LibraryLoadedEvent flag) {
		if (isFinishing()) {
			return;
		}

		// An inactive flag sends the user to the login screen and ends here, without starting any
		// loaders. It is taken off the bus, as the login screen does, so the next sign-up screen
		// does not get it too.
		if(!flag.loaded){
			EventBus.getDefault().removeStickyEvent(flag);
			Intent i = new Intent(this.getApplication(), LoginActivity.class);
			startActivity(i);
			finish();
			return;
		}

		// Five loaders are started for the home lists: recent purchases, new releases, album and
		// single rankings, and the recent-purchase backup. Each gets its own ContentLoader. They
		// are started without waiting, before MainActivity opens.
		ContentLoader loader = new ContentLoader();
		loader.category = TrackListCache.getRecentPurchase();
		loader.loadCurrent();
		loader = new ContentLoader();
		loader.category = TrackListCache.getNewRelease();
		loader.loadCurrent();
		loader = new ContentLoader();
		loader.category = TrackListCache.getRankingAlbum();
		loader.loadCurrent();
		loader = new ContentLoader();
		loader.category = TrackListCache.getRankingSingle();
		loader.loadCurrent();
		loader = new ContentLoader();
		loader.category = TrackListCache.getRecentPurchaseBackup();
		loader.loadCurrent();



		Intent i = new Intent(this.getApplication(), MainActivity.class);
		startActivity(i);
		finish();
	}



}
