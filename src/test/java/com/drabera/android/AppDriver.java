package com.drabera.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import backend.LeagueBackend;

import com.drabera.android.es.R;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Settings;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** Drives the app as a user would: the backend stand-in, the launcher, tabs, waiting for background work. */
public class AppDriver {

	/**
	 * The copy made by the last startBackend; edit and tests resolve data paths against it.
	 */
	public static File dataDir;

	/** Starts the backend stand-in on a copy of its data, so a test may change the copy. */
	public static LeagueBackend startBackend() throws IOException {
		Path from = Paths.get("stubs/backend/data");
		Path to = Files.createTempDirectory("backend");
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk yields a directory before its contents, so each directory is copied
			// before the files in it.
			for (Path p : (Iterable<Path>) paths::iterator) {
				// The root is skipped: the temporary directory already exists.
				if (!p.equals(from)) Files.copy(p, to.resolve(from.relativize(p).toString()));
			}
		}
		dataDir = to.toFile();
		return LeagueBackend.start(LeagueBackend.PORT, dataDir);
	}

	/** Replaces text in a data file of the copy, e.g. to raise its version. */
	public static void edit(String path, String from, String to) throws IOException {
		Path p = new File(dataDir, path).toPath();
		String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		// Fails at once rather than leaving the file unchanged and the test passing for the wrong
		// reason.
		if (!s.contains(from)) fail(path + " has no " + from);
		Files.write(p, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** Starts SplashActivity, the manifest's launcher, as in a new process: singletons reset the way the app does. */
	public static SplashActivity splash() {
		newProcess();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Resets the singletons as a new process has them, once the old screens' background work has ended. */
	public static void newProcess() {
		// Resetting first would let an old screen's work run against the new singletons.
		awaitNoThreadIn("com.drabera.android.slf.", "android.os.AsyncTask"); // a task also while it starts
		ContentService.resetInstance();
		Settings.initSettings();
	}

	/** Lets the main looper run until no thread runs code of classes whose names start with one of the prefixes. */
	private static void awaitNoThreadIn(String... prefixes) {
		// A thread counts while any of its frames is in a class with one of the prefixes;
		// "Screen$" matches only the screen's inner classes.
		waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> Arrays.stream(frames)
				.anyMatch(f -> Arrays.stream(prefixes).anyMatch(f.getClassName()::startsWith))));
	}

	/** Launches SplashActivity and follows it to SuperLig. */
	public static SuperLig launch() {
		return follow(splash());
	}

	/** Follows a started splash to SuperLig. */
	public static SuperLig follow(final SplashActivity splash) {
		final Intent[] next = new Intent[1];
		// The array cell lets the lambda hand the intent out.
		waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(SuperLig.class, next[0]).setup().get();
	}

	/** Lets the main looper and the app's background threads run until the condition holds (30 s at most). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// 100 ms of main-looper time per round, then 20 ms of real sleep so background threads
			// move on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				if (Boolean.TRUE.equals(condition.call())) return;
				Thread.sleep(20);
			} catch (Exception e) {
				// An exception from the condition fails the test at once instead of being retried.
				throw new AssertionError(e);
			}
		}
		fail("condition not reached in 30 s");
	}

	/**
	 * Starts a screen while the backend holds its answers, leaves it while the screen's timer waits for one, then lets
	 * that answer fail. Returns what crashed on any thread until the screen's timer task has ended.
	 */
	public static List<Throwable> crashesLeavingWhileTheBackendWaits(LeagueBackend backend, Class<?> screen, Runnable start,
			Runnable leave) throws Exception {
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Collects crashes from every thread, the timer's included; the previous handler is put
		// back afterwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Frees the port for a socket that accepts but never answers.
		backend.stop();
		try (ServerSocket slow = new ServerSocket(LeagueBackend.PORT)) {
			// Bounds the wait for the screen's connection to 30 s.
			slow.setSoTimeout(30000);
			start.run();
			try (Socket check = slow.accept()) { // the timer's check waits for its answer
				// Leaves while the connection is open; closing the socket then makes the pending
				// answer fail.
				leave.run();
			}
		}
		// Waits until no inner class of the screen runs on any thread.
		awaitNoThreadIn(screen.getName() + "$");
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return crashes;
	}

	public static Activity tab(SuperLig main, String tag) {
		main.getTabHost().setCurrentTabByTag(tag);
		// Runs the tab switch's queued work so the current activity is the new tab's.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Switches to another tab and back: the tab's activity pauses and resumes, so its timer runs at once. */
	public static void retab(SuperLig main, String tag) {
		tab(main, "info");
		tab(main, tag);
	}

	/** Each row's visible texts, joined by spaces. */
	public static List<String> rows(TableLayout table) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) rows.add(texts(table.getChildAt(i)).trim());
		return rows;
	}

	private static String texts(View v) {
		// A hidden view hides its children's texts too.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) {
			String s = ((TextView) v).getText().toString();
			// Each non-empty text gets a leading space and rows trims the first one: "A", "B" give
			// " A B", then "A B".
			return s.isEmpty() ? "" : " " + s;
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	public static List<String> visibleTabLabels(SuperLig main) {
		List<String> labels = new ArrayList<String>();
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			if (tab.getVisibility() == View.VISIBLE) labels.add(text(tab, R.id.tabLabel));
		}
		return labels;
	}

	/** The shown game rows as "home score away". */
	public static List<String> gameRows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		TableLayout table = (TableLayout) activity.findViewById(R.id.weekResultsTable);
		// No table yet gives an empty list, so waits can poll before the screen has laid it out.
		for (int i = 0; table != null && i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows.add(text(row, R.id.homeTeamName) + " " + text(row, R.id.score) + " " + text(row, R.id.awayTeamName));
		}
		return rows;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
