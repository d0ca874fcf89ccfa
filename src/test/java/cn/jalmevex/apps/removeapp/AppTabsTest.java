/*
 * Robolectric tests for the System and User tabs: listing apps split by the system flag, opening
 * app details, removing apps with and without root, dropping loads that finish after the activity
 * is gone, and the empty layout. Packages are installed into the shadow package manager, and root
 * is simulated through TestSupport's su log. Lists load on worker threads, so each test waits for
 * the tab's progress bar to hide before it looks at rows.
 */
package cn.jalmevex.apps.removeapp;

import static cn.jalmevex.apps.removeapp.TestSupport.fragment;
import static cn.jalmevex.apps.removeapp.TestSupport.grantRoot;
import static cn.jalmevex.apps.removeapp.TestSupport.loadedTab;
import static cn.jalmevex.apps.removeapp.TestSupport.suLog;
import static cn.jalmevex.apps.removeapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmevex.apps.removeapp.fragment.SystemAppFragment;
import cn.jalmevex.apps.removeapp.fragment.UserAppFragment;
import cn.jalmevex.apps.removeapp.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppTabsTest {
	/**
	 * Pager positions of the two tabs.
	 */
	private static final int SYSTEM_TAB = 0, USER_TAB = 1;

	private MainActivity activity;

	private static void install(String packageName, String label, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// A fixed source path makes the backup command predictable: label Sys gives
		// /system/app/Sys.apk.
		info.applicationInfo.sourceDir = "/system/app/" + label + ".apk";
		if (system) {
			info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Starts the app and waits until the tab has loaded its list. */
	private View openTab(int tab) throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		return loadedTab(activity, tab);
	}

	private static ListView list(View page) {
		return (ListView) page.findViewById(R.id.app_listview);
	}

	private static Adapter rows(View page) {
		// The list carries an added view, so ListView wraps the adapter; the wrapped adapter
		// counts only app rows.
		return ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
	}

	/** The position of the row that shows this app, -1 where none does. */
	private static int position(View page, String label) {
		Adapter rows = rows(page);
		for (int i = 0; i < rows.getCount(); i++) {
			// Inflates each row and compares its label text, since the rows offer no other lookup
			// key.
			if (label.equals(((TextView) row(page, i).findViewById(R.id.app_name_textview)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static View row(View page, int position) {
		return rows(page).getView(position, null, list(page));
	}

	private static View row(View page, String label) {
		// Callers must know the label is listed; for a missing label getView would be asked for
		// position -1.
		return row(page, position(page, label));
	}

	/** Confirms; when the worker has made its last root call, the rows have still to change on the main thread. */
	private void confirmAndWait(View page) throws Exception {
		// Row count before the removal, used below to show that the worker has not changed the
		// list itself.
		int count = rows(page).getCount();
		// Idles first so the confirmation dialog is showing before its button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs a single main-thread task rather than idling, so results the worker posts stay
		// queued until waitFor.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Polls for up to about 10 s (1000 × 10 ms) until the last root call, the read-only
		// remount, appears in the su log.
		for (int i = 0; i < 1000 && !suLog().contains("mount -o remount,ro /system"); i++) {
			Thread.sleep(10);
		}
		// The rows are still unchanged at this point, which shows the worker leaves list updates
		// to the main thread.
		assertEquals(count, rows(page).getCount());
		// waitFor idles the main looper, which applies the queued update until the latest dialog
		// is no longer showing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void systemTabListsSystemAppsAndOpensDetails() throws Exception {
		install("com.example.sys", "Sys", true);
		install("com.example.user", "User", false);
		// Root is refused, so the tab loads without the root path.
		grantRoot(false);
		View page = openTab(SYSTEM_TAB);

		// Only the system package is listed; the user package is filtered out.
		assertEquals(1, rows(page).getCount());
		View row = row(page, "Sys");
		// The version line is the app_version string followed by versionName.
		assertEquals(activity.getString(R.string.app_version) + "2.1",
				((TextView) row.findViewById(R.id.app_version_textview)).getText().toString());

		shadowOf(list(page)).performItemClick(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The details intent names the package as package:com.example.sys.
		assertEquals("package:com.example.sys", details.getDataString());
	}

	@Test
	public void userTabListsOtherAppsAndOpensDetails() throws Exception {
		install("com.example.sys", "Sys", true);
		install("com.example.user", "User", false);
		grantRoot(false);
		View page = openTab(USER_TAB);

		// The User tab also lists this test app itself, so rows are found by label rather than by
		// a fixed position.
		assertEquals(-1, position(page, "Sys"));
		int position = position(page, "User");
		assertEquals(activity.getString(R.string.app_version) + "2.1", ((TextView) row(page, "User")
				.findViewById(R.id.app_version_textview)).getText().toString());

		shadowOf(list(page)).performItemClick(position);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.user", details.getDataString());
	}

	@Test
	public void systemTabRemovesWithRootAfterBackup() throws Exception {
		install("com.example.sys", "Sys", true);
		grantRoot(true);
		View page = openTab(SYSTEM_TAB);
		// With root the info line shows app_info_root; without root it shows no_haveroot_info.
		assertEquals(activity.getString(R.string.app_info_root),
				((TextView) page.findViewById(R.id.app_uninstalled_info)).getText().toString());

		row(page, "Sys").findViewById(R.id.remove_btn).performClick();
		confirmAndWait(page);

		String log = suLog();
		// The log must hold the read-write remount of /system, the guarded copy-and-remove into
		// the backup directory, and the read-only remount.
		assertTrue(log, log.contains("mount -o remount,rw /system"));
		assertTrue(log, log.contains("cat '/system/app/Sys.apk' > '" + Constants.BACKUP_SYSAPP_PATH
				+ "/com.example.sys.apk' && rm '/system/app/Sys.apk'"));
		assertTrue(log, log.contains("mount -o remount,ro /system"));
		// The removed row is gone, and with no rows left the empty layout shows.
		assertEquals(0, rows(page).getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.nothing_app_layout).getVisibility());
	}

	@Test
	public void systemTabWithoutRootOnlyWarns() throws Exception {
		install("com.example.sys", "Sys", true);
		grantRoot(false);
		View page = openTab(SYSTEM_TAB);
		assertEquals(activity.getString(R.string.no_haveroot_info),
				((TextView) page.findViewById(R.id.app_uninstalled_info)).getText().toString());

		row(page, "Sys").findViewById(R.id.remove_btn).performClick();

		// Without root the remove button only shows a toast, and the row stays.
		assertEquals(activity.getString(R.string.no_haveroot_info), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(page).getCount());
	}

	@Test
	public void userTabRemovesWithRoot() throws Exception {
		install("com.example.user", "User", false);
		grantRoot(true);
		View page = openTab(USER_TAB);
		int count = rows(page).getCount();

		row(page, "User").findViewById(R.id.remove_btn).performClick();
		confirmAndWait(page);

		// The trailing newline shows that the command ends at the package name.
		assertTrue(suLog().contains("pm uninstall com.example.user\n"));
		// Exactly one row goes away.
		assertEquals(count - 1, rows(page).getCount());
		assertEquals(-1, position(page, "User"));
	}

	@Test
	public void userTabWithoutRootOpensSystemUninstaller() throws Exception {
		install("com.example.user", "User", false);
		grantRoot(false);
		View page = openTab(USER_TAB);

		row(page, "User").findViewById(R.id.remove_btn).performClick();

		// Without root, the User tab hands removal to the platform uninstaller through
		// ACTION_DELETE.
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.user", uninstall.getDataString());
	}

	/** Idles the main looper once the worker thread has posted to it. */
	private static void idleWhenPosted() throws Exception {
		// Waits up to about 10 s for the worker to post to the main looper, then runs what it
		// posted.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsLoadedAfterLeavingAreDropped() throws Exception {
		install("com.example.sys", "Sys", true);
		grantRoot(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		loadedTab(controller.get(), USER_TAB);
		SystemAppFragment system = (SystemAppFragment) fragment(controller.get(), SYSTEM_TAB);
		UserAppFragment user = (UserAppFragment) fragment(controller.get(), USER_TAB);
		// Takes the activity all the way through destroy before the loads below start.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		// Each load now ends after its fragment has left the activity.
		system.getAllApp();
		// The test passes when a load's result, delivered after its fragment has left, is ignored
		// without throwing.
		idleWhenPosted();
		user.getAllApp();
		idleWhenPosted();
	}

	@Test
	public void noAppsShowsEmptyLayout() throws Exception {
		grantRoot(false);
		// With no installed system packages, the System tab shows the empty layout.
		assertEquals(View.VISIBLE, openTab(SYSTEM_TAB).findViewById(R.id.nothing_app_layout).getVisibility());

		// This app itself is the only user app: made a system one, the User tab has none.
		String self = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(self, 0);
		info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		// Reinstalling the changed info makes the shadow package manager report this app as a
		// system one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		assertEquals(View.VISIBLE, openTab(USER_TAB).findViewById(R.id.nothing_app_layout).getVisibility());
	}
}
