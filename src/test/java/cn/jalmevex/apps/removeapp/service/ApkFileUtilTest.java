/*
 * Tests ApkFileUtil's restore, restoreCommand, installCmd and getApkFileInfo under Robolectric.
 * Each root-dependent case first sets the root answer with grantRoot, then checks the shell text
 * read back through suLog. setUp empties the backup folder of the two test files, so every test
 * begins with no backup.
 */
package cn.jalmevex.apps.removeapp.service;

import static cn.jalmevex.apps.removeapp.TestSupport.grantRoot;
import static cn.jalmevex.apps.removeapp.TestSupport.suLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jalmevex.apps.removeapp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApkFileUtilTest {
	private ApkFileUtil util;
	private File apk, odex;

	@Before
	public void setUp() {
		util = new ApkFileUtil(RuntimeEnvironment.getApplication());
		// The backup folder is a fixed path that outlives a single test, so it is created if
		// absent and the two files are deleted; otherwise one test's backups would change the next
		// test's results.
		File backups = new File(Constants.BACKUP_SYSAPP_PATH);
		backups.mkdirs();
		apk = new File(backups, "com.example.sys.apk");
		odex = new File(backups, "com.example.sys.odex");
		apk.delete();
		odex.delete();
	}

	@Test
	public void restoreNeedsABackup() throws Exception {
		// With no backup restore gives false; the apk alone is enough for true, and no odex is
		// needed.
		assertFalse(util.restore("com.example.sys"));
		apk.createNewFile();
		assertTrue(util.restore("com.example.sys"));
	}

	@Test
	public void restoreCommandCopiesBothBackupsAsRootThenDeletesThem() throws Exception {
		apk.createNewFile();
		odex.createNewFile();
		grantRoot(true);

		assertTrue(util.restoreCommand("com.example.sys.apk"));
		String log = suLog();
		// The whole root session must open by remounting /system read-write and close by
		// remounting it read-only, with the copy commands in between.
		assertTrue(log, log.startsWith("mount -o remount,rw /system\n"));
		assertTrue(log, log.endsWith("mount -o remount,ro /system\n"));
		for (String name : new String[] { "com.example.sys.apk", "com.example.sys.odex" }) {
			String target = "'/system/app/" + name + "'";
			// For both apk and odex the target under /system/app is created, set to mode 644 and
			// filled by cat from the backup, every path single-quoted.
			assertTrue(log, log.contains(" touch " + target + "\n"));
			assertTrue(log, log.contains(" chmod 644 " + target + "\n"));
			assertTrue(log, log.contains(" cat '" + Constants.BACKUP_SYSAPP_PATH + "/" + name + "' > " + target + "\n"));
		}
		// A successful restore removes both backups.
		assertFalse(apk.exists());
		assertFalse(odex.exists());
	}

	@Test
	public void restoreCommandKeepsBackupsWhenRootRefusesAndFailsWithoutOne() throws Exception {
		// With no backup the call fails; with a backup but root refused it also fails and the
		// backup file stays.
		assertFalse(util.restoreCommand("com.example.sys.apk"));
		apk.createNewFile();
		grantRoot(false);
		assertFalse(util.restoreCommand("com.example.sys.apk"));
		assertTrue(apk.exists());
	}

	@Test
	public void installCmdQuotesThePathAndGivesRootsStatus() throws Exception {
		grantRoot(true);
		// In "it's" the quote becomes '\'' (close quote, escaped quote, reopen), so the path stays
		// one shell word; the expected log keeps the space before the newline.
		assertEquals(0, util.installCmd("/sdcard/it's.apk"));
		assertTrue(suLog().contains(" pm install -r '/sdcard/it'\\''s.apk' \n"));
		grantRoot(false);
		assertNotEquals(0, util.installCmd("/sdcard/a.apk"));
	}

	@Test
	public void apkInfoOnlyForAnExistingApk() throws Exception {
		// Null comes both for a path that does not exist and for a file that is not an apk.
		assertNull(util.getApkFileInfo(new File(Constants.BACKUP_SYSAPP_PATH, "missing.apk").getPath()));
		File text = new File(Constants.BACKUP_SYSAPP_PATH, "notes.txt");
		text.createNewFile();
		assertNull(util.getApkFileInfo(text.getPath()));
	}
}
