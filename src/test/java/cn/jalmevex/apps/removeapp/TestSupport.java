/*
 * Shared test helpers. Root is simulated by a stub su that is granted while the SU_LOG file exists
 * and writes the commands it receives into that file. The wait helpers let results from worker
 * threads reach the main looper.
 */
package cn.jalmevex.apps.removeapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Root through stubs/bin/su, and waiting for the app's worker threads. */
public class TestSupport {
	/**
	 * The SU_LOG environment variable must be set; otherwise new File(null) throws and class
	 * initialisation fails.
	 */
	public static final File SU_LOG = new File(System.getenv("SU_LOG"));

	/** Root is granted while SU_LOG exists; granting starts an empty log. */
	public static void grantRoot(boolean granted) throws IOException {
		// Deleting first clears any log from an earlier test, whether or not root is granted.
		SU_LOG.delete();
		if (granted) {
			SU_LOG.getParentFile().mkdirs();
			SU_LOG.createNewFile();
		}
	}

	public static String suLog() throws IOException {
		return new String(Files.readAllBytes(SU_LOG.toPath()), StandardCharsets.UTF_8);
	}

	/** Idles the main looper until the worker thread's message has made the condition true. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs up to 1000 rounds of idling and then sleeping 10 ms, about 10 s in all, before
		// failing with "timed out".
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The fragment of the ViewPager's page at that tab. */
	public static Fragment fragment(MainActivity activity, int tab) {
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
	}

	/** The view of the ViewPager's page at that tab. */
	public static View page(MainActivity activity, int tab) {
		return fragment(activity, tab).getView();
	}

	/** Waits until the System (0) or User (1) tab has loaded its list, and gives its page. */
	public static View loadedTab(MainActivity activity, int tab) throws Exception {
		final View page = page(activity, tab);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page's progress bar is hidden once the worker's list has been applied.
				return page.findViewById(R.id.dialog_progressBar).getVisibility() == View.GONE;
			}
		});
		return page;
	}
}
