/*
 * Shows the app's settings screen and acts on its items: account title, app version, the hi-res
 * streaming options, logout, open-source notices, cache clearing and the download folder.
 * SettingsActivity only hosts SettingsFragment in its content frame and ties the toolbar's up
 * button and an analytics session to its lifecycle. The fragment's onPreferenceTreeClick starts
 * pickers, the billing screen or dialogs, and their results come back through onActivityResult,
 * keyed by the two request codes. updateHiresOptions keeps the two hi-res checkboxes in step with
 * the license and runs on each resume and after a successful billing result. LogoutDialogFragment
 * clears the session state and restarts at the login screen.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.AnalyticsHelper;
import com.renveren.ototoy.inappbilling.InAppBillingActivity;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.AuthCookieStore;
import com.renveren.ototoy.utils.DocumentFileUtils;
import com.renveren.ototoy.utils.MediaUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nononsenseapps.filepicker.FilePickerActivity;

import de.psdev.licensesdialog.LicensesDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {
    public static final String TAG = SettingsActivity.class.getSimpleName();
    protected Toolbar toolbar;


    /**
     * Reads and writes the default SharedPreferences both through its preference items and
     * directly in onActivityResult, so the checkbox keys used here must match the keys in the
     * settings XML.
     */
    public static final class SettingsFragment extends PreferenceFragment {

        /**
         * Request codes passed to startActivityForResult; onActivityResult tells the two results
         * apart by them.
         */
        private static final int SELECT_DOWNLOAD_LOCATION = 1;
        private static final int BILLING_REQUEST = 2;

        /**
         * Created afresh for each folder move and dismissed by that move's background task when it
         * ends.
         */
        private ProgressDialog progressDialog;

        @Override
        public final void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.ototoy_settings);
            String versionName;
            int versionCode;
            PreferenceScreen accountEmail = (PreferenceScreen) this.findPreference("account_settings_email_key");

            Account.getInstance();
            // The title rule hinges on the exact string "u": any other userName, or none, shows
            // GUEST, and only "u" shows the stored email address.
            if(!"u".equals(Account.getInstance().userName)){
                accountEmail.setTitle("GUEST");
            }
            else {
                accountEmail.setTitle(Account.getInstance().emailAddress);
            }

            PackageManager packageManager = getActivity().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;


                // The summary reads like "V1.2.3 (45) " for versionName 1.2.3 and versionCode 45.
                // If the package lookup fails, the summary is left as the XML set it.
                PreferenceScreen pref = (PreferenceScreen) findPreference("developer_settings_appversion_key");

                pref.setSummary("V" + versionName  + " (" + versionCode + ") ");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            String path = MediaUtils.getDownloadRootPath();
            PreferenceScreen pref = (PreferenceScreen) findPreference("settings_download_choose_directory_key");
            pref.setSummary(path);
            updateDownloadDirectorySummary();
        }

        @Override
        public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            // The list is padded 20 pixels (not dp) on every side.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                ListView listView = (ListView) view.findViewById(android.R.id.list);
                listView.setPadding(20, 20, 20, 20);
            }
            return view;
        }

        @Override
        public final void onResume() {
            super.onResume();

            Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);
            // "&cd" is the screen-name field, so the screen view hit sent next is recorded under
            // this screen's name.
            tracker.set("&cd", getString(R.string.analyticsScreenNameSettings));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            // Runs on every resume, so the hi-res options are recomputed when the user comes back
            // from any other screen.
            updateHiresOptions();
        }

        /**
         * Shows the download root that MediaUtils currently reports. It is called again after a
         * move, so the summary follows the newly saved folder.
         */
        private void updateDownloadDirectorySummary(){
            String path = MediaUtils.getDownloadRootPath();
            PreferenceScreen pref = (PreferenceScreen) findPreference("settings_download_choose_directory_key");
            pref.setSummary(path);
        }

        @Override
        public final boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
            if (preference.getKey().equalsIgnoreCase("account_settings_hires_mode_key")) {
                Intent i = new Intent(getActivity(), InAppBillingActivity.class);
                startActivityForResult(i, BILLING_REQUEST);
            }

            if (preference.getKey().equalsIgnoreCase("settings_streaming_hires_key")) {
                // A CheckBoxPreference toggles itself before the tree click reaches the fragment,
                // so isChecked is already the new value. Wi-Fi-only can be changed only while
                // hi-res streaming is on.
                CheckBoxPreference streaming_hires_mode = (CheckBoxPreference) this.findPreference("settings_streaming_hires_key");
                CheckBoxPreference streaming_hires_only_wifi = (CheckBoxPreference) this.findPreference("settings_streaming_hires_only_wifi_key");

                if(streaming_hires_mode.isChecked()){
                    streaming_hires_only_wifi.setEnabled(true);
                }
                else {
                    streaming_hires_only_wifi.setEnabled(false);
                }
            }

            if (preference.getKey().equalsIgnoreCase("logout_settings_logout_key")) {

                LogoutDialogFragment dialog = new LogoutDialogFragment();
                dialog.show(getFragmentManager(), "dialog");
            }

            if (preference.getKey().equalsIgnoreCase("developer_settings_opensource_key")) {

                new LicensesDialog.Builder(getActivity()).setNotices(R.raw.license).build().show();

            }

            if (preference.getKey().equalsIgnoreCase("settings_streaming_clear_cache")) {
                // After clearing, the summary is rebuilt from the freshly measured cache size, so
                // it shows the size left after the clear.
                MediaUtils.clearMusicCache();
                Toast toast = Toast.makeText(OTOTOYApplication.getContext(), R.string.settings_clear_cache_done, Toast.LENGTH_SHORT);
                toast.show();
                PreferenceScreen pref = (PreferenceScreen) findPreference("settings_streaming_clear_cache");
                pref.setSummary(getString(R.string.setting_cache_file_size)+ " " + MediaUtils.formatFileSize(MediaUtils.getMusicCacheSize()));

            }

            if (preference.getKey().equalsIgnoreCase("settings_download_choose_directory_key")) {

                Intent intent;
                // From Lollipop on, the system tree picker returns a document tree URI. Older
                // versions use the bundled file picker in single-directory mode with folder
                // creation allowed, opened at the current download root. Both kinds of result
                // arrive in onActivityResult under SELECT_DOWNLOAD_LOCATION.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                } else {

                    intent = new Intent(getActivity(), FilePickerActivity.class);
                    intent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                    intent.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
                    intent.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
                    // Set start folder
                    String mediaPath = MediaUtils.getDownloadRootPath();
                    intent.putExtra(FilePickerActivity.EXTRA_START_PATH, mediaPath);

                }
                startActivityForResult(intent, SELECT_DOWNLOAD_LOCATION);
            }
            return true;
        }

        /**
         * With a valid hi-res license, the streaming toggle is enabled and Wi-Fi-only follows the
         * toggle's checked state. Without one, both are disabled and the account item says not
         * purchased. Only enabled states and the summary change here, never the checked values.
         */
        private void updateHiresOptions(){
            CheckBoxPreference streaming_hires_mode = (CheckBoxPreference) this.findPreference("settings_streaming_hires_key");
            CheckBoxPreference streaming_hires_only_wifi = (CheckBoxPreference) this.findPreference("settings_streaming_hires_only_wifi_key");

            PreferenceScreen account_hires_option = (PreferenceScreen) this.findPreference("account_settings_hires_mode_key");
            boolean hires = MediaUtils.isHiresLicenseValid();
            if(hires) {
                account_hires_option.setSummary(R.string.settings_hires_purchased);
                streaming_hires_mode.setEnabled(true);
                if(streaming_hires_mode.isChecked()){
                    streaming_hires_only_wifi.setEnabled(true);
                }
                else {
                    streaming_hires_only_wifi.setEnabled(false);
                }
            }
            else {
                account_hires_option.setSummary(R.string.settings_hires_not_purchased);
                streaming_hires_mode.setEnabled(false);
                streaming_hires_only_wifi.setEnabled(false);
            }

        }

        @Override
        public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

            // After a successful purchase, the checkboxes are reloaded from stored preferences
            // (false when a key is absent), and the options are then recomputed so their enabled
            // states match the license.
            if (requestCode == BILLING_REQUEST && resultCode == Activity.RESULT_OK) {
                Bundle billindResultData = data.getExtras();

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());
                CheckBoxPreference streaming_hires_mode = (CheckBoxPreference) this.findPreference("settings_streaming_hires_key");
                streaming_hires_mode.setChecked(settings.getBoolean("settings_streaming_hires_key", false));
                CheckBoxPreference streaming_hires_only_wifi = (CheckBoxPreference) this.findPreference("settings_streaming_hires_only_wifi_key");
                streaming_hires_only_wifi.setChecked(settings.getBoolean("settings_streaming_hires_only_wifi_key", false));
                updateHiresOptions();
            } else if (requestCode == SELECT_DOWNLOAD_LOCATION && resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();

                DocumentFile sourceRootFolder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Taking a persistable read/write grant keeps the tree URI usable after the
                    // app restarts. Without it, access to the chosen folder would end with this
                    // session.
                    SettingsActivity.SettingsFragment.this.getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    sourceRootFolder = DocumentFile.fromTreeUri(this.getActivity(), uri);
                } else {
                    // Before Lollipop the picker returns a file URI, so its path is wrapped
                    // directly as a File-backed DocumentFile.
                    sourceRootFolder = DocumentFile.fromFile(new File(uri.getPath()));
                }

                String newPath = DocumentFileUtils.getPathFromUri(sourceRootFolder.getUri());
                // The download folder is the MusicStore subfolder of the chosen directory (the
                // name MediaUtils reads), e.g. picking /storage/sd gives /storage/sd/MusicStore.
                String targetPath = newPath + "/MusicStore";
                final String oldPath = MediaUtils.getDownloadRootPath();
                final DocumentFile defaultDir = DocumentFile.fromFile(new File(oldPath));

                // Nothing moves when the chosen folder or its MusicStore subfolder already is the
                // current root, compared case-insensitively. For example, with
                // /storage/sd/MusicStore as the old path, picking /storage/sd matches by
                // targetPath.
                if(newPath.equalsIgnoreCase(oldPath) || targetPath.equalsIgnoreCase(oldPath)) {
                    //noop
                } else {

                    //progress dialog
                    final DocumentFile targetFolder = DocumentFileUtils.getOrCreateDirectory(sourceRootFolder, "MusicStore");
                    // Touching outside the dialog does not dismiss it. It stays until
                    // onPostExecute dismisses it.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.settings_file_move));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    // The copy runs off the main thread. The old folder is deleted only
                    // afterwards, in onPostExecute on the main thread, and only when the copy
                    // reports success.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {

                            return DocumentFileUtils.copyDirectoryTree(defaultDir, targetFolder);
                        }

                        @Override
                        protected void onPostExecute(Boolean copied) {
                            if (copied) {
                                defaultDir.delete();
                            }
                            progressDialog.dismiss();
                        }

                    }.execute();

                    // The new location is stored as soon as the copy has started, not when it
                    // finishes: the tree URI, plus the path of the chosen root itself, not of its
                    // MusicStore subfolder. apply() updates the in-memory preferences at once and
                    // writes them to disk in the background.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("settings_download_directory_uri_key", uri.toString());
                    editor.putString("settings_download_directory_path_key", DocumentFileUtils.getPathFromUri(sourceRootFolder.getUri()));
                    editor.apply();

                    updateDownloadDirectorySummary();

                }

            }
        }
    }


    /**
     * replace() swaps out any fragment already in content_frame, so each onCreate leaves exactly
     * one SettingsFragment there.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.ototoy_settings));
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        EventTracker.getInstance().logEvent("open_settings", null);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker session opened here is paired with stopSession in onStop, so a session
        // covers the time the screen is visible.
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

        // The toolbar's up arrow closes this screen and returns to whatever opened it, rather than
        // navigating to a fixed parent.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The message depends on whether the account is anonymous. Only the positive button does
     * anything, and the dialog closes after either button.
     */
    public static final class LogoutDialogFragment extends DialogFragment {

        @Override
        public final Dialog onCreateDialog(final Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.settings_catergory_logout);

            if(!Account.getInstance().anonymous) {
                builder.setMessage(getString(R.string.logout_dialog_logout));
            }
            else {
                builder.setMessage(getString(R.string.logout_dialog_logout_anonymous));
            }
            builder.setPositiveButton(R.string.logout_dialog_logout_yes, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // The cast means this dialog must be shown from a SettingsActivity.
                    SettingsActivity settingsActivity = (SettingsActivity) getActivity();

                    EventTracker.getInstance().logEvent("logout", null);

                    // Removing the sticky load events means a screen that registers later does not
                    // receive the finished loads of the account being logged out.
                    WeeklyFreeLoadedEvent weeklyFreeLoaded = EventBus.getDefault().getStickyEvent(WeeklyFreeLoadedEvent.class);
                    if (weeklyFreeLoaded != null) {
                        EventBus.getDefault().removeStickyEvent(weeklyFreeLoaded);
                    }
                    LibraryLoadedEvent libraryLoaded = EventBus.getDefault().getStickyEvent(LibraryLoadedEvent.class);
                    if (libraryLoaded != null) {
                        EventBus.getDefault().removeStickyEvent(libraryLoaded);
                    }

                    // Account data, stored cookies and track caches are cleared before the login
                    // screen starts, so nothing of the old session is visible to it.
                    Account.getInstance().clear();
                    AuthCookieStore cookieStore = new AuthCookieStore(settingsActivity.getApplicationContext());
                    cookieStore.removeAll();
                    TrackListCache.clearCaches();
                    Intent intent = new Intent(settingsActivity, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK clears the existing back stack, leaving the login
                    // screen as the only one in the task. Back from it does not return to
                    // settings.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    settingsActivity.startActivity(intent);

                    settingsActivity.finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                }
            });

            return builder.create();
        }
    }


}
