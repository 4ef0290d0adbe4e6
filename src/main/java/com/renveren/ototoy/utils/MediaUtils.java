/*
 * Helpers used around playback, downloads and attachments: network checks, formatting of dates,
 * durations and sizes, store URLs, and where files are laid out on storage. Downloaded tracks live
 * under a "MusicStore" directory inside the chosen download location, then an artist directory and
 * an album directory, with each name passed through DocumentFileUtils.sanitizeFileName.
 * Attachments sit in an "attachments" directory under an album-named directory placed directly
 * below that root. Each location is reached two ways: as a DocumentFile tree built from the saved
 * URI preference, and as a plain path built from the saved path preference. The two preferences
 * must name the same place for path-based and tree-based checks to agree.
 */
package com.renveren.ototoy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.OTTrack;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.base.Joiner;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {
	private static final String TAG = MediaUtils.class.getSimpleName();
	private Context context;

	public MediaUtils() {
		this.context = OTOTOYApplication.getContext();
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name at run time. getIdentifier
	 * returns 0 when the resource is missing, and in that case the method returns 0 px.
	 */
	public static int getStatusBarHeight() {
		Context context = OTOTOYApplication.getContext();
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Any connected active network counts, mobile data included; a null active network gives
	 * false.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) OTOTOYApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null) {
			return conMgr.getActiveNetworkInfo().isConnected();
		}
		return false;
	}

	public static boolean isWifiConnected() {
        Context context = OTOTOYApplication.getContext();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only an active network of TYPE_WIFI counts, so Ethernet or mobile data give false even
        // when connected.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null) && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Decides whether playback must be refused and, when it is, shows the matching toast, so it
     * needs a thread that can show toasts. With no network at all it always blocks, even if the
     * track is downloaded or cached. With the wifi-only setting on and no wifi, it blocks only
     * when neither the downloaded file nor a cached file named after the track code exists.
     */
    public static boolean isPlaybackBlocked(final OTTrack track) {
		Context context = OTOTOYApplication.getContext();
		boolean blockPlaybackIfNotOnWifi =
				PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"settings_streaming_only_wifi_key", false);

		String cachePath = getMusicCacheDirectory();
		// The cache is probed for .flac first and then for .mp3; the later exists() check tests
		// whichever was chosen.
		File cacheFile = new File(cachePath, track.code + ".flac");
		if (!cacheFile.exists()) {
			cacheFile = new File(cachePath, track.code + ".mp3");
		}

		boolean isDownloaded = hasLocalFile(track.code);

		if (!isNetworkConnected()) {
			Toast.makeText(context, R.string.toast_need_network, Toast.LENGTH_LONG).show();
			return true;
		}

		if (blockPlaybackIfNotOnWifi && !isWifiConnected() && !isDownloaded && !cacheFile.exists()) {
			Toast.makeText(context, R.string.toast_need_wifi_to_play_song, Toast.LENGTH_LONG).show();
			return true;
		}

		return false;
	}

	/**
	 * The input is seconds since the epoch, scaled to milliseconds. It is formatted in the
	 * device's default time zone, so the same value can show different days in different zones.
	 */
	public static String formatDate(long seconds) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date(seconds);
		final String subString = simpleDateFormat.format(date);
		StringBuilder result = new StringBuilder();
		date = new Date(seconds * 1000);
		result.append(simpleDateFormat.format(date));

		return result.toString();
	}

	public static String getArtistPageUrl(final Integer pcode) {
        return UrlUtils.STORE_DOMAIN + "_/default/p/" + pcode + "?" +
                "utm_source=Android&utm_medium=app&utm_campaign=Open%20artist%20page";
	}

	/**
	 * Builds "<store>cart/add/<codes joined by ','>/<format>?...". Formats come only from the
	 * first track's permittedFormat: flac when it is listed, otherwise the first entry. For
	 * example codes 11 and 12 with "mp3,flac" give ".../cart/add/11,12/flac?...". An empty tracks
	 * list leaves possibleFormats empty and get(0) throws IndexOutOfBoundsException, so callers
	 * must pass at least one track.
	 */
	public static String getCartUrl(final List<OTTrack> tracks) {
		ArrayList<String> trackCodes = new ArrayList<String>();
		List<String> possibleFormats = new ArrayList<>();
		if (tracks.size() > 0) {
			for (int i = 0; i < tracks.size(); i += 1) {
				if (possibleFormats.size() <= 0) {
					possibleFormats = Arrays.asList(tracks.get(i).permittedFormat.split(","));
				}
				trackCodes.add(tracks.get(i).code.toString());
			}
		}
		String request = UrlUtils.STORE_DOMAIN;
		request += "cart/add/";
		request += Joiner.on(",").join(trackCodes);
		request += "/";
		String format = "";
		if (possibleFormats.contains("flac")) {
			format = "flac";
		} else {
			format = possibleFormats.get(0);
		}
		request += format;
		request += "?";
		request += "from_app=Android&utm_source=Android&utm_medium=app&utm_campaign=BuyAlbum";

		return request;
	}

	/**
	 * Scales to milliseconds because formatDuration divides by 1000 again; for example 125 becomes
	 * 125000, which is shown as 2 minutes 5 seconds.
	 */
	public static String formatDurationSeconds(int seconds) {
		return formatDuration(seconds*1000);
	}

	/**
	 * This method and getMusicCacheDirectory create their subdirectory of the external cache with
	 * mkdirs and ignore its result, so the path is returned whether or not the directory exists.
	 */
	public static String getTempDirectory() {
		String cachePath = OTOTOYApplication.getContext().getExternalCacheDir().getAbsolutePath();
		File file = new File(cachePath, "tmp");
		file.mkdirs();
		return file.getPath();
	}

	private static String getMusicCacheDirectory() {
		String cachePath = OTOTOYApplication.getContext().getExternalCacheDir().getAbsolutePath();
		File file = new File(cachePath, "music_cache");
		file.mkdirs();
		return file.getPath();
	}

	/**
	 * Sums only the direct children of music_cache; the contents of nested directories are not
	 * added. A missing directory gives 0 because listFiles returns null.
	 */
	public static long getMusicCacheSize() {
		String cachePath = OTOTOYApplication.getContext().getExternalCacheDir().getAbsolutePath();
		File file = new File(cachePath, "music_cache");
		long size = 0;

		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}

		return size;
	}

	/**
	 * Uses decimal units of 1000. exp is the base-1000 logarithm truncated: 1,500,000 gives about
	 * 2.06, so exp is 2, the prefix is "M" and the text is "1.5 MB". Values under 1000 print as
	 * plain bytes. String.format uses the default locale, so the decimal separator may be a comma.
	 */
	public static String formatFileSize(long bytes) {
		if (bytes < 1000) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(1000));
		String pre = ("kMGTPE").charAt(exp - 1) + "";
		return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
	}

	/**
	 * Builds files/music/<pcode> in app-specific external storage and creates it.
	 */
	public static String getAlbumDirectory(Long pcode) {
		String basePath = OTOTOYApplication.getContext().getExternalFilesDir("music").getAbsolutePath();
		File file = new File(basePath, pcode.toString());
		file.mkdirs();
		return file.getPath();
	}

	/**
	 * Checks the plain path built by getTrackFilePath from the path preference, while
	 * isTrackFileExists walks the DocumentFile tree from the URI preference, so the two answers
	 * can differ.
	 */
	public static boolean hasLocalFile(String trackCode) {
		OTTrack track = LibraryManager.getInstance().tracks.getTrackByCode(trackCode);
		String path = getTrackFilePath(track);
		File file = new File(path);
		return file.exists();
	}

	/**
	 * A missing album directory or track file gives false rather than throwing.
	 */
	public static boolean isTrackFileExists(String trackCode) {
		OTTrack track = LibraryManager.getInstance().tracks.getTrackByCode(trackCode);
		DocumentFile albumDirectory = getTrackDirectory(track, false);
		DocumentFile trackDocumentFile = null;
		if(albumDirectory != null) {
			trackDocumentFile =
				albumDirectory.findFile(DocumentFileUtils.sanitizeFileName(getTrackFileName(track)));
		}
		boolean result = false;
		if(trackDocumentFile != null) {
			result = trackDocumentFile.exists();
		}
		return result;
	}

	/**
	 * Pads the track's number in the package to two digits, then adds "_", the raw title and
	 * ".flac"; for example 3 and "Intro" give "03_Intro.flac". The extension is always .flac, and
	 * the title is not sanitized here, so callers pass the result through sanitizeFileName.
	 */
	public static String getTrackFileName(OTTrack track) {
		String title = track.getTitle();
		String fileName = String.format("%02d", track.getNumInPackage()) +
				"_" +
				title + ".flac";
		return fileName;
	}

	private static String getTrackFilePath(OTTrack track) {
		String albumName = LibraryManager.getInstance().getAlbumName(track.getPcode().intValue());
		final String artistName = LibraryManager.getInstance().getArtistNameByProduct(track.getPcode().intValue());
		String baseDir = getDownloadRootPath();
		// The layout is root/artist/album, with every segment sanitized, and must match
		// getTrackDirectory's tree layout.
		String trackDirectory = baseDir + "/" + DocumentFileUtils.sanitizeFileName(artistName) + "/" + DocumentFileUtils.sanitizeFileName(albumName);

		return trackDirectory + "/" + DocumentFileUtils.sanitizeFileName(getTrackFileName(track));
	}

	/**
	 * With create set, the artist and album levels are found or created. Without it nothing below
	 * the root is created, and a missing artist makes findFile on null throw NullPointerException,
	 * which is caught and returned as null. Both branches still create the MusicStore root,
	 * because getDownloadRootDocument uses getOrCreateDirectory.
	 */
	public static DocumentFile getTrackDirectory(OTTrack track, final boolean create) {
		String albumName = LibraryManager.getInstance().getAlbumName(track.getPcode().intValue());
		final String artistName = LibraryManager.getInstance().getArtistNameByProduct(track.getPcode().intValue());
		if (create) {
			final DocumentFile downloadRoot = getDownloadRootDocument();
			final DocumentFile artist = DocumentFileUtils.getOrCreateDirectory(downloadRoot, DocumentFileUtils.sanitizeFileName(artistName));
			final DocumentFile album = DocumentFileUtils.getOrCreateDirectory(artist, DocumentFileUtils.sanitizeFileName(albumName));

			return album;
		} else {
			DocumentFile albumDirectory = null;
			try {
				final DocumentFile downloadRoot = getDownloadRootDocument();
				final DocumentFile artist = downloadRoot.findFile(DocumentFileUtils.sanitizeFileName(artistName));
				albumDirectory = artist.findFile(DocumentFileUtils.sanitizeFileName(albumName));
			} catch (NullPointerException ne) {
				// A missing artist directory means there is no album directory either.
			}
			return albumDirectory;
		}
	}

	private static String getMusicDirectoryPath() {
		String musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
		return musicDir;
	}

	private static DocumentFile getDownloadRootDocument() {
		Context context = OTOTOYApplication.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());
		String musicDir = getMusicDirectoryPath();

		String musicDirPref = prefs.getString("settings_download_directory_uri_key", musicDir);
		Uri uri = Uri.parse(musicDirPref);
		DocumentFile musicDirectory;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (DocumentsContract.isDocumentUri(OTOTOYApplication.getContext(), uri)) {
				musicDirectory = DocumentFile.fromTreeUri(context, uri);
			} else {
				Pattern URL_PATTERN = Pattern.compile(
						"\\b(content)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
				Matcher urlMatcher = URL_PATTERN.matcher(musicDirPref);
				if (urlMatcher.matches()) {
					musicDirectory = DocumentFile.fromTreeUri(context, uri);
				} else {
					musicDirectory = DocumentFile.fromFile(new File(musicDirPref));
				}
			}
		} else {
			musicDirectory = DocumentFile.fromFile(new File(musicDir));
		}

		musicDirectory.getUri();
		return DocumentFileUtils.getOrCreateDirectory(musicDirectory, "MusicStore");
	}

	/**
	 * Reads the path preference key, not the URI key that getDownloadRootDocument uses, and
	 * appends /MusicStore. The path is returned even when creating the directory fails, since the
	 * result of ensureDirectoryExists is ignored.
	 */
	public static String getDownloadRootPath() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());
		String musicDir = getMusicDirectoryPath();

		String musicDirPref = prefs.getString("settings_download_directory_path_key", musicDir);

		String downloadDirPath = musicDirPref + "/MusicStore";

		DocumentFileUtils.ensureDirectoryExists(downloadDirPath);

		return downloadDirPath;
	}

	/**
	 * Formats come from possibleFormatsWhenFree, else from streamableFormats, else from an empty
	 * list. .flac is chosen only when flac is listed and the hi-res streaming setting is on, and
	 * the hi-res-only-on-wifi setting then forces .mp3 whenever wifi is off. For example
	 * "mp3,flac" with both settings on and mobile data gives ".mp3".
	 */
	public static String getTrackExtension(final String trackCode) {
		final String FLAC = ".flac";
		String mp3 = ".mp3";
		String possibleFormats[] = {};
		OTTrack track = LibraryManager.getInstance().tracks.getTrackByCode(trackCode);
		if (track.possibleFormatsWhenFree != null) {
			possibleFormats = track.possibleFormatsWhenFree.split(",", 0);
		} else if (track.streamableFormats != null){
			possibleFormats = track.streamableFormats.split(",", 0);
		}
		final List<String> formats = Arrays.asList(possibleFormats);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());
		String extension = (formats.contains("flac") && prefs.getBoolean("settings_streaming_hires_key", false)) ? FLAC : mp3;
		String streamingType =
			prefs.getBoolean("settings_streaming_hires_only_wifi_key", false) &&
			!isWifiConnected() ? ".mp3" : extension;

		return streamingType;
	}

	/**
	 * The cache directory itself is removed along with its contents; the next
	 * getMusicCacheDirectory call creates it again.
	 */
	public static void clearMusicCache() {
		String cachePath = getMusicCacheDirectory();
		deleteRecursively(new File(cachePath));
	}

	/**
	 * Calls delete on the track's whole album directory rather than on a single file, then deletes
	 * the artist directory only when nothing is left in it. The result is false when the album
	 * directory is not found or cannot be deleted.
	 */
	public static boolean deleteTrackFile(final OTTrack track) {
		DocumentFile albumDocumentFile = getTrackDirectory(track, false);
		DocumentFile artistDocumentFile;
		if(albumDocumentFile == null) {
			artistDocumentFile = null;
		} else {
			artistDocumentFile = albumDocumentFile.getParentFile();
		}
		boolean result = (albumDocumentFile == null) ? false : albumDocumentFile.delete();
		if(result) {
			DocumentFile list[] = artistDocumentFile.listFiles();
			if(list == null || list.length == 0) {
				result = artistDocumentFile.delete();
			}
		}

		return result;
	}

	/**
	 * Deletes depth first, so each directory is emptied before its own delete. A delete that fails
	 * falls back to deleteOnExit, which acts only when the VM exits.
	 */
	private static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory == null || !fileOrDirectory.exists())
			return;

		if (fileOrDirectory.isFile()) {
			if (fileOrDirectory.exists())
				if (!fileOrDirectory.delete()) {
					fileOrDirectory.deleteOnExit();
				}
		} else {

			File[] files = fileOrDirectory.listFiles();
			for (int f = 0; f < files.length; f++) {
				deleteRecursively(files[f]);
			}
			if (fileOrDirectory.exists())
				if (!fileOrDirectory.delete()) {
					fileOrDirectory.deleteOnExit();
				}
		}
	}

	/**
	 * Reads the first 8 characters as yyyyMMdd, so "20190305123000" gives "2019/03/05". A string
	 * shorter than 8 throws StringIndexOutOfBoundsException, and unparsable text gives "". Parsing
	 * is lenient by default, so out-of-range fields roll over, for example month 13 becomes
	 * January of the next year.
	 */
	public static String formatDate(String dateString) {
		String datePart = dateString.substring(0, 8);
		SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getDateInstance();
		formatter.applyPattern("yyyyMMdd");
		try {
			Date date = formatter.parse(datePart);
			formatter.applyPattern("yyyy/MM/dd");
			final String dateFormated = formatter.format(date);
			return dateFormated;
		} catch(ParseException pe) {
			return "";
		}
	}

	/**
	 * Searches depth first, so matches inside a child group are added before the group itself. The
	 * root is not tested, and a tag matches only when it equals the string.
	 */
	public static ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> views = new ArrayList<View>();

		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(findViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				views.add(child);
			}
		}

		return views;
	}

	/**
	 * Produces "V<versionName> (<versionCode>)", for example "V1.2.0 (42)", or "" when the package
	 * lookup fails.
	 */
	public static String getAppVersionName() {
		Context context = OTOTOYApplication.getContext();
		PackageManager manager = context.getPackageManager();

		String appVersion = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			Integer versionCode = info.versionCode;
			appVersion = "V" + info.versionName + " (" + versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Hi-res means at least 24-bit at 44.1 kHz or more, or at least 16-bit above 96 kHz. So
	 * 48000/24 and 192000/16 give true, while 96000/16 gives false; a missing value gives false.
	 */
	public static boolean isHiRes(final OTTrack track) {
		Integer freq = track.freq;
		Integer bitDepth = track.bitDepth;

		if (freq == null || bitDepth == null) {
			return false;
		}

		if ((freq.intValue() >= 44100) && (bitDepth.intValue() >= 24)) {
			return true;
		}
		if ((freq.intValue() > 96000) && (bitDepth.intValue() >= 16)) {
			return true;
		}
		return false;
	}

	/**
	 * Only exactly 44100 Hz at 16-bit counts, so 48000/16 gives false.
	 */
	public static boolean isCdQuality(final OTTrack track) {
		Integer freq = track.freq;
		Integer bitDepth = track.bitDepth;

		if (freq == null || bitDepth == null) {
			return false;
		}

		if (freq.intValue() == 44100 && bitDepth.intValue() == 16) {
			return true;
		}

		return false;
	}

	/**
	 * account.userId is scaled from seconds to milliseconds and compared with the current time.
	 * Once it is in the past, the hi-res streaming setting is switched off as a side effect, so
	 * later getTrackExtension calls choose .mp3.
	 */
	public static boolean isHiresLicenseValid() {
		final Account account = Account.getInstance();
		Long expirationDate = account.userId * 1000l;
		Long currentDate = System.currentTimeMillis();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());
		if (expirationDate < currentDate) {
			prefs.edit().putBoolean("settings_streaming_hires_key", false).apply();
			return false;
		}
		return true;
	}

	/**
	 * Takes milliseconds and truncates to whole seconds, so 1999 shows as 1 second.
	 */
	public static String formatDuration(int duration) {
		return DateUtils.formatElapsedTime(duration/ 1000);
	}

	public static boolean isPlayServicesAvailable() {
		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		int result = api.isGooglePlayServicesAvailable(OTOTOYApplication.getContext());

		// Any result other than SUCCESS, such as missing, outdated or disabled, counts as
		// unavailable.
		if (result != ConnectionResult.SUCCESS) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean hasAttachment(Integer pcode, String itemId) {
		DocumentFile documentFile = getAttachmentFile(pcode, itemId);
		return ((documentFile != null) && (documentFile.exists()));
	}

	/**
	 * Walks product directory, then "attachments", then the sanitized itemId, returning null when
	 * a level is missing; nothing is created.
	 */
	public static DocumentFile getAttachmentFile(Integer pcode, String itemId) {
		DocumentFile productDocumentFile = getProductDirectory(pcode, false);
		DocumentFile attachmentsDocumentFile = null;
		if(productDocumentFile == null) {
			return null;
		}

		attachmentsDocumentFile = productDocumentFile.findFile("attachments");
		if(attachmentsDocumentFile == null) {
			return null;
		}

		DocumentFile documentFile =
			attachmentsDocumentFile.findFile(DocumentFileUtils.sanitizeFileName(itemId));
		return documentFile;
	}

	/**
	 * Creates the product directory when it is missing but only looks up "attachments", so the
	 * result stays null until something else creates it, as getAttachmentPath does.
	 */
	public static DocumentFile getAttachmentDirectory(Integer pcode) {
		DocumentFile productDocumentFile = getProductDirectory(pcode, true);
		DocumentFile attachmentsDocumentFile = null;
		if(productDocumentFile == null) {
			return null;
		}

		attachmentsDocumentFile = productDocumentFile.findFile("attachments");
		if(attachmentsDocumentFile == null) {
			return null;
		}

		return attachmentsDocumentFile;
	}

	/**
	 * Attachments use an album directory directly under the download root, not under an artist
	 * directory as tracks do; the create and lookup split matches getTrackDirectory.
	 */
	private static DocumentFile getProductDirectory(final Integer pcode, final boolean create) {
		String albumName = LibraryManager.getInstance().getAlbumName(pcode.intValue());
		if (create) {
			final DocumentFile downloadRoot = getDownloadRootDocument();
			final DocumentFile album =
					DocumentFileUtils.getOrCreateDirectory(downloadRoot, DocumentFileUtils.sanitizeFileName(albumName));

			return album;
		} else {
			DocumentFile albumDirectory = null;
			try {
				final DocumentFile downloadRoot = getDownloadRootDocument();
				albumDirectory = downloadRoot.findFile(DocumentFileUtils.sanitizeFileName(albumName));
			} catch (NullPointerException ne) {
				// No download root means no product directory.
			}
			return albumDirectory;
		}
	}

	/**
	 * Creates the album and attachments directories in the DocumentFile tree as a side effect,
	 * then returns a plain path built from the path preference. The attachment file itself is not
	 * created.
	 */
	public static String getAttachmentPath(final Integer pcode, String itemId) {
		String albumName = LibraryManager.getInstance().getAlbumName(pcode.intValue());
		String albumPath = getDownloadRootPath() + "/" + DocumentFileUtils.sanitizeFileName(albumName) + "/attachments";
		DocumentFile albumFile = DocumentFileUtils.getOrCreateDirectory(
				DocumentFileUtils.getOrCreateDirectory(getDownloadRootDocument(), DocumentFileUtils.sanitizeFileName(albumName)),
				"attachments");
		return albumPath + "/" + DocumentFileUtils.sanitizeFileName(itemId);
	}

	/**
	 * Cache copies go to <external cache>/attachments/<album>/<item>, and the album directory is
	 * created first.
	 */
	public static String getAttachmentCachePath(final Integer pcode, String itemId) {
		String albumName = LibraryManager.getInstance().getAlbumName(pcode.intValue());
		String albumPath = OTOTOYApplication.getContext().getExternalCacheDir() + "/attachments" + "/" + DocumentFileUtils.sanitizeFileName(albumName);
		DocumentFileUtils.ensureDirectoryExists(albumPath);
		return albumPath + "/" + DocumentFileUtils.sanitizeFileName(itemId);
	}

	public static String getAttachmentDirectoryPath(final Integer pcode) {
		String albumName = LibraryManager.getInstance().getAlbumName(pcode.intValue());
		String albumPath = getDownloadRootPath() + "/" + DocumentFileUtils.sanitizeFileName(albumName) + "/attachments";
		return albumPath + "/";
	}

	/**
	 * ".temp" is appended before getAttachmentFile sanitizes the name. Any such leftover is
	 * removed first, but the result reports only whether the main attachment was deleted.
	 */
	public static boolean deleteAttachment(final Integer pcode, final String itemId) {
		DocumentFile attachmentFile = getAttachmentFile(pcode, itemId);
		DocumentFile tmpFile = getAttachmentFile(pcode, itemId + ".temp");
		if(tmpFile != null) {
			tmpFile.delete();
		}
		boolean result = (attachmentFile == null) ? false : attachmentFile.delete();

		return result;
	}

	/**
	 * The extension is the text after the last '.' of the file name, lowercased, so
	 * "/a/Track.FLAC" looks up "flac". The result is null when MimeTypeMap has no entry, and .dsf
	 * always maps to audio/x-dsf.
	 */
	public static String getMimeType(String url)
	{
		String type = null;
		File file = new File(url);
		String fileName = file.getName();
		String extension = "";
		int lastDotIndex = fileName.lastIndexOf('.');
		if (lastDotIndex >= 0) {
			extension = fileName.substring(lastDotIndex + 1);
		}
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		type = mime.getMimeTypeFromExtension(extension.toLowerCase());
		String fileExtension = ("." + extension).toLowerCase().trim();
		if (fileExtension.equals(".dsf")) {
			type="audio/x-dsf";
		}
		return type;
	}

	/**
	 * These extension checks take the text after the last '.' of the whole path,
	 * case-insensitively. A path without a '.' matches none of them.
	 */
	public static Boolean isVideoFile(String path){
		String fileExtension = path.substring(Math.max(path.lastIndexOf("."), 0)).toLowerCase().trim();
		switch (fileExtension) {
			case ".mp4":
			case ".m4v":
			case ".mov":
			case ".3gp":
				return true;
			default:
				return false;
		}
	}

	/**
	 * Only .mp3 and .wav count as audio here; .flac and .dsf do not.
	 */
	public static Boolean isAudioFile(String path){
		String fileExtension = path.substring(Math.max(path.lastIndexOf("."), 0)).toLowerCase().trim();
		switch (fileExtension) {
			case ".mp3":
			case ".wav":
				return true;
			default:
				return false;
		}
	}

	public static Boolean isImageFile(String path){
		String fileExtension = path.substring(Math.max(path.lastIndexOf("."), 0)).toLowerCase().trim();
		switch (fileExtension) {
			case ".jpg":
			case ".png":
			case ".jpeg":
				return true;
			default:
				return false;
		}
	}

	public static Boolean isPdfFile(String path){
		String fileExtension = path.substring(Math.max(path.lastIndexOf("."), 0)).toLowerCase().trim();
		if (fileExtension.equals(".pdf")) {
			return true;
		}
		return false;
	}

	public static Boolean isDsdFile(String path){
		String fileExtension = path.substring(Math.max(path.lastIndexOf("."), 0)).toLowerCase().trim();
		if (fileExtension.equals(".dsf")) {
			return true;
		}
		return false;
	}

	/**
	 * Supported means pdf, video, audio or image as defined above; .flac and .dsf files are not
	 * included.
	 */
	public static Boolean isSupportedFile(String path){
		if (isPdfFile(path) || isPdfFile(path) || isVideoFile(path) || isAudioFile(path) || isImageFile(path)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "free" only when both flags are true, and an empty string in every other case.
	 */
	public static String getLicenseLabel(final boolean isFree, final boolean isHiresLicensed) {
		return isFree ? (isHiresLicensed ? "free" : "") : "";
	}

	/**
	 * The same suffix that getTrackFileName appends.
	 */
	public static String getFlacExtension() {
		return ".flac";
	}
}
