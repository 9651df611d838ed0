/*
 * Static helpers for an Android app, covering preferences, dialogs, file/URL/XML reading, locale
 * handling, team and game lookups, asset loading and tab styling. Preferences live in an XML
 * properties file under the app's files directory. That file is seeded once from a bundled asset
 * and gets a random client id the first time. The static initializer loads these preferences and
 * then reads the package version, so the application context from SlfApplication must exist before
 * the class is first used. Every preference setter rewrites the whole file through storePrefs,
 * which writes to the prefsFile chosen during that initialization.
 */
package com.drabera.android.slf.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabera.android.es.R;
import com.drabera.android.exception.SlfException;
import com.drabera.android.http.HttpUtil;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.model.Game;
import com.drabera.android.slf.model.SpecialWeekData;
import com.drabera.android.slf.model.Team;
import com.drabera.android.slf.model.apple.PList;
import com.drabera.android.slf.service.ContentService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Util {

	/**
	 * One shared Persister serves both marshalList and unmarshalListFromContent.
	 */
	private static Serializer xmlEngine = new Persister();

	/**
	 * A new formatter is returned on each call because SimpleDateFormat keeps mutable state and is
	 * not thread-safe.
	 */
	public static DateFormat getGameTimeFormat() {
		return new SimpleDateFormat("yyyyMMdd HH:mm");
	}

	public static void alert(String message) {
		alert(message, null);
	}

	/**
	 * The dialog is attached to the main activity held by SlfApplication; with a null listener the
	 * positive button just dismisses it.
	 */
	public static void alert(String message,
			DialogInterface.OnClickListener buttonClick) {
		AlertDialog dialog = new AlertDialog.Builder(SlfApplication
				.getMainActivity()).create();
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, localizeString(R.string.tamam), buttonClick);
		dialog.show();
	}

	/**
	 * These defaults stay in place if the package lookup in the static initializer fails.
	 */
	private static String versionName = "-";

	private static int versionCode = -1;

	private static Properties preferences = new Properties();

	private static File prefsFile;

	/**
	 * The asset text is read first and written out only when the properties file is absent, so
	 * values saved by setters survive later launches.
	 */
	private static void initPreferences() throws java.io.IOException {
		InputStream prefsAsset = SlfApplication
				.getAppContext().getAssets().open("settings/preferences.xml");
		String prefs = readFromStream(prefsAsset);
		prefsAsset.close();

		File prefsDir = new File(SlfApplication.getAppContext()
				.getFilesDir(), "prefs");
		if (!prefsDir.exists()) {
			prefsDir.mkdir();
		}

		prefsFile = new File(prefsDir, "preferences.properties");
		if (!prefsFile.exists()) {
			writeToFile(prefsFile, prefs);

			Debug.d(prefsFile.getAbsolutePath() + " is written");
		} else
			Debug.d(prefsFile.getAbsolutePath() + " already exists");

		preferences.loadFromXML(new FileInputStream(prefsFile));

		// The client id is generated once and persisted right away, so getClientId returns the
		// same value on later runs.
		if (preferences.getProperty("client.id") == null) {
			String clientId = UUID.randomUUID().toString();
			preferences.setProperty("client.id", clientId);
			storePrefs();
		}
	}

	static {
		// A failure here is only logged, and the class still loads with whatever preferences were
		// read.
		try {
			initPreferences();
		} catch (java.io.IOException ex) {
			Debug.d(null, ex);
		}

		try {
			PackageInfo pInfo;
			pInfo = SlfApplication.getAppContext()
					.getPackageManager()
					.getPackageInfo(
							SlfApplication.getAppContext()
									.getPackageName(), 0);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			Debug.e(null, ex);
		}
	}

	/**
	 * A missing key counts as true, so every boolean preference defaults to on; "TRUE" gives true,
	 * while "false" or "yes" give false.
	 */
	public static boolean getPrefBool(String name) {
		if (preferences.getProperty(name) == null) {
			return true;
		}
		return "true".equalsIgnoreCase(preferences.getProperty(name));
	}

	public static void setPrefBool(String name, boolean value) {
		// The value is stored as the text "true" or "false" and written to disk at once.
		preferences.setProperty(name, "" + value);

		storePrefs();
	}

	/**
	 * The locale is stored as "language,country", and null removes the key. Locale.getCountry
	 * returns an empty string rather than null, so a language-only locale such as "en" is stored
	 * as "en,".
	 */
	public static void setPrefLocale(String name, Locale locale) {
		if (locale == null) {
			preferences.remove(name);
		} else {
			String lc = locale.getLanguage();
			if (locale.getCountry() != null) {
				lc = lc + "," + locale.getCountry();
			}
			preferences.setProperty(name, lc);
		}

		storePrefs();
	}

	/**
	 * String.split drops trailing empty parts, so "en," becomes one element and yields new
	 * Locale("en"), while "tr,TR" yields new Locale("tr","TR"). An unset key returns null.
	 */
	public static Locale getPrefLocale(String name) {
		Locale locale = null;
		String defVal = preferences.getProperty(name);
		if (defVal != null) {
			String[] loc = defVal.split(",");
			if (loc.length == 1) {
				locale = new Locale(loc[0]);
			} else {
				locale = new Locale(loc[0], loc[1]);
			}
		}
		return locale;
	}

	/**
	 * The whole property set is rewritten as UTF-8 XML; an IOException is logged rather than
	 * passed to the caller.
	 */
	private static void storePrefs() {
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(prefsFile);
			preferences.storeToXML(fo, "", "UTF-8");
		} catch (IOException ex) {
			Debug.e(null, ex);
		} finally {
			try {
				fo.close();
			} catch (Exception ex) {
				Debug.e(null, ex);
			}
		}
	}

	/**
	 * The string is resolved through the application context, so it follows whatever locale
	 * syncConfigLocaleWithUserPreference last applied.
	 */
	public static String localizeString(int resId) {
		return SlfApplication.getAppContext().getResources()
				.getString(resId);
	}

	public static boolean isLandscape() {
		return SlfApplication.getAppContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static String getClientId() {
		return preferences.getProperty("client.id");
	}

	/**
	 * The text is encoded with the platform default charset. An IOException is rethrown as an
	 * unchecked SlfException, since this method declares no checked exceptions.
	 */
	public static void writeToFile(File filePath, String data) {
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(filePath);
			fos.write(data.getBytes());
		} catch (IOException e) {
			throw new SlfException(e);
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ex) {
					Debug.e(null, ex);
				}
		}
	}

	public static String readFromFile(File filePath) throws IOException {
		// The buffer is sized from the file length and filled by a single read, then decoded with
		// the default charset.
		byte[] buffer = new byte[(int) filePath.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			fis.read(buffer);
			return new String(buffer);
		} finally {
			if (fis != null)
				fis.close();
		}
	}

	/**
	 * Lines are rejoined with "\n" and trimmed, so "a\r\nb\n" becomes "a\nb".
	 */
	public static String readFromStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		String data = "";
		while ((line = reader.readLine()) != null) {
			data += line + "\n";
		}
		return data.trim();
	}

	public static void marshalList(List<String> lst, File file) {
		// The list is wrapped in a PList with version "1.0" before Simple XML writes it to the
		// file.
		PList pList = new PList("1.0", lst);

		try {
			xmlEngine.write(pList, file);
		} catch (Exception ex) {
			throw new SlfException(ex);
		}
	}

	/**
	 * Null or empty content gives null, while content that fails to parse gives an empty list, so
	 * callers can tell "nothing fetched" from "unreadable".
	 */
	public static List<String> unmarshalListFromContent(String content) {
		if (content != null && content.length() != 0) {
			PList plist;
			try {
				plist = xmlEngine.read(PList.class, content);
				return plist.getArray();
			} catch (Exception e) {
				Debug.e(null, e);
				return new ArrayList<String>();
			}
		} else
			return null;
	}

	/**
	 * A read failure gives an empty list; an empty file reaches unmarshalListFromContent and gives
	 * null.
	 */
	public static List<String> unmarshalList(File file) {
		String content = null;
		try {
			content = readFromFile(file);
		} catch (IOException e) {
			Debug.d(null, e);
			return new ArrayList<String>();
		}

		return unmarshalListFromContent(content);
	}

	public static List<String> unmarshalList(URI uri, int timeout)
			throws IOException {
		return unmarshalListFromContent(readFromUrl(uri, timeout));
	}

	/**
	 * A "file" URI is read from local disk by its raw path; any other scheme goes through HttpUtil
	 * with the timeout. An IOException propagates, while other errors are logged and turn into
	 * null, for example the NullPointerException from a URI with no scheme.
	 */
	public static String readFromUrl(URI uri, int timeout) throws IOException {
		try {
			if (uri.getScheme().equals("file")) {
				File file = new File(uri.getRawPath());
				return readFromFile(file);
			} else {
				return HttpUtil.readFromUri(uri, timeout);
			}
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			Debug.e(null, ex);
			return null;
		}
	}

	public static String getHomeDirectoryPath() {
		return SlfApplication.getAppContext().getFilesDir()
				.getAbsolutePath();
	}

	public static File getHomeDirectory() {
		return SlfApplication.getAppContext().getFilesDir();
	}

	/**
	 * The short and long name helpers both pass their argument to the same getTeam lookup, and
	 * both return "-" when no team matches.
	 */
	public static String getLongTeamName(String shortName) throws IOException {
		Team team = ContentService.getInstance().getTeam(shortName);
		return (team != null ? team.getLongName() : "-");
	}

	public static String getShortTeamName(String longName) throws IOException {
		Team team = ContentService.getInstance().getTeam(longName);
		return (team != null ? team.getShortName() : "-");
	}

	public static void startProgressIndicator() {
		SlfApplication.getProgressBar().setVisibility(
				View.VISIBLE);
	}

	public static void stopProgressIndicator() {
		SlfApplication.getProgressBar().setVisibility(
				View.GONE);
	}

	/**
	 * Wraps the hide step as a Runnable so callers can hand it to code that accepts a Runnable.
	 */
	public static final Runnable StopLoadingIndicatorCall = new Runnable() {

		@Override
		public void run() {
			stopProgressIndicator();
		}

	};

	public static String getPackageVersionName() {
		return versionName;
	}

	public static int getPackageVersionCode() {
		return versionCode;
	}

	public static void alertOK(Activity activity, String message,
			int positiveButtonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);

		// The listener is empty, so pressing the button only closes the dialog.
		builder.setPositiveButton(positiveButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {

					}
				});

		builder.create();
		builder.show();
	}

	public static void alertOK(Activity activity, int message,
			int positiveButtonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);

		builder.setPositiveButton(positiveButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {

					}
				});

		builder.create();
		builder.show();
	}

	public static void alertNoConnection(Activity activity) {

		alertOK(activity, R.string.no_connection, R.string.tamam);
	}

	/**
	 * Two nulls count as equal and one null as unequal; after that, language and then country must
	 * match, so "en" and "en_US" differ because "" is not "US".
	 */
	public static boolean sameLocale(Locale locale1, Locale locale2) {
		if (locale1 == null && locale2 == null)
			return true;

		if (locale1 == null || locale2 == null)
			return false;

		if (!locale1.getLanguage().equals(locale2.getLanguage()))
			return false;

		if (locale1.getCountry() == null && locale2.getCountry() == null)
			return true;

		return (locale1.getCountry() != null && locale2.getCountry() != null && locale1
				.getCountry().equals(locale2.getCountry()));
	}

	/**
	 * Applies either the system locale or the user's chosen locale to the base context's
	 * resources; a null locale leaves the configuration unchanged.
	 */
	public static void syncConfigLocaleWithUserPreference() {
		Locale locale = null;
		ContentService cs = ContentService.getInstance();

		if (cs.useSystemLocale()) {
			locale = cs.getSystemLocale();
		} else {
			locale = cs.getCurrentLocale();
		}

		Context context = SlfApplication.getTheBaseContext();

		if (locale != null) {
			Configuration config = context.getResources()
					.getConfiguration();
			config.locale = locale;
			context.getResources().updateConfiguration(
					config,
					context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Week numbers beyond the regular week count are special; with a count of 34, week 35 is
	 * special and week 34 is not.
	 */
	public static boolean isSpecialWeek(int weekNumber) {
		return weekNumber > Settings.getWeekCount();
	}

	public static SpecialWeekData getSpecialWeekData(int weekNumber) {
		ContentService cs = ContentService.getInstance();
		// Looks the special week data up by its week number; any regular week returns null without
		// touching the map.
		return (isSpecialWeek(weekNumber) ? cs.getSpecialWeeksData().get(weekNumber) : null);
	}

	/**
	 * Searches the second leg's own week for the fixture with home and away teams swapped that is
	 * scheduled earlier. Games missing a datetime are skipped, and the first match is returned.
	 */
	public static Game find1stLegOf(Game secondLeg) {
		for (Game candidate : secondLeg.getWeek().getGames()) {
			if (secondLeg.getHomeTeam().getName()
					.equals(candidate.getAwayTeam().getName())
					&& secondLeg.getAwayTeam()
							.getName().equals(candidate.getHomeTeam().getName())
					&& candidate.getDatetime() != null
					&& secondLeg.getDatetime() != null
					&& candidate.getDatetime().compareTo(
							secondLeg.getDatetime()) < 0) {
				return candidate;
			}
		}

		return null;
	}

	public static Drawable getAssetImage(Context context, String LigId,
			String imagePath) {

		// Team images are read from the "lig_images/<LigId>/takimlar/" asset folder. A missing
		// asset gives null, while an undecodable stream gives a drawable with a null bitmap.
		String filePath = "lig_images/" + LigId + "/takimlar/" + imagePath;

		AssetManager assetManager = context.getResources()
				.getAssets();
		InputStream istr;
		try {
			istr = new BufferedInputStream(assetManager.open(filePath));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		return drawable;
	}

	public static Properties loadLigSettings(String LigId) {

		String filePath = "settings/" + LigId + "/settings.xml";

		Properties prop = new Properties();
		try {
			InputStream is = SlfApplication.getAppContext().getResources().getAssets().open(filePath);
			// Properties.load parses key=value lines rather than XML, and a missing asset leaves
			// the returned Properties empty.
			prop.load(is);
			is.close();
		} catch (IOException ex) {
			Debug.e(null, ex);
		}
		return prop;

	}

	public static String getLigIdFromPackageName() {
		String packageName = SlfApplication.getAppContext().getPackageName();
		// Takes the last package segment and deletes every "pro" in it, so
		// "com.drabera.android.es" and a package ending ".espro" both give "es".
		int lastDot = packageName.lastIndexOf(".");
		packageName = packageName.substring(lastDot + 1);
		packageName = packageName.replace("pro", "");
		return packageName;
	}

	// Shifts a time given in the app's time zone into the device's time zone.
	public static Date adjustToLocalTime(Date time) {
		TimeZone serviceTimeZoneId = TimeZone
				.getTimeZone(Settings.getAppTimeZoneID());
		TimeZone tz = TimeZone.getDefault();
		// Both offsets are taken at the given instant, so daylight saving is included. A device at
		// +3h and an app zone at +1h give +2h, which is added to the time.
		int timeOffset = tz.getOffset(time.getTime());
		timeOffset -= serviceTimeZoneId.getOffset(time.getTime());
		return new Date(time.getTime() + timeOffset);
	}

	public static void setTabColor(TabHost tabHost) {
		// Every tab label is reset to gray normal text first, then only the current tab is made
		// white and bold; this expects each tab view to contain R.id.tabLabel.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tabLabel);
			tv.setTextColor(Color.GRAY);
			tv.setTypeface(null, Typeface.NORMAL);

		}
		TextView tv = (TextView) tabHost.getTabWidget()
				.getChildAt(tabHost.getCurrentTab()).findViewById(R.id.tabLabel);
		tv.setTextColor(Color.WHITE);
		tv.setTypeface(null, Typeface.BOLD);
	}

	public static void clearAppCacheIfNeeded() {

		// The app_cache folder under the files directory is deleted if present, and the flag is
		// cleared either way so the check is not repeated.
		File appCache = new File(Util.getHomeDirectory() + "/app_cache/");
		Debug.d("Checking cash folder for the app");
		if (appCache.exists() && appCache.isDirectory()) {
			Debug.d("Cash Forder Exist");
			Util.removeDirectory(appCache);
			Debug.d("Cash Forder Deleted");
		}
		Util.setPrefBool("app.cashdelete_version307", false);
		Debug.d("App Cash Delete variable set to false.");
	}

	public static void removeDirectory(File dir) {
		// Deletion is depth-first because File.delete does not remove a non-empty directory; the
		// results of the delete calls are not checked.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File aFile : files) {
					removeDirectory(aFile);
				}
			}
			dir.delete();
		} else {
			dir.delete();
		}
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static Typeface FONT_ARIAL_BOLD = null;
	public static Typeface FONT_CALIBRI = null;

	public static void performSpecialBack(Activity activity) {
		// The activity must be hosted inside a TabActivity. The tab at index 2 is chosen when news
		// is enabled in Settings, otherwise index 0.
		final TabActivity tabActivity = (TabActivity)activity.getParent();

		if (Settings.isNewsOn()) {
			tabActivity.getTabHost().setCurrentTab(2);
		} else {
			tabActivity.getTabHost().setCurrentTab(0);
		}
	}
}
