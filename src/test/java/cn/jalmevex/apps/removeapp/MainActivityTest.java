/*
 * Checks MainActivity's default state: two tabs with the Recommend title hidden, one view in the
 * ad bar, a tab title that switches the pager and takes the selected colour, and a back key that
 * needs two presses to exit.
 */
package cn.jalmevex.apps.removeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTwoTabsSwitchesPageAndExitsOnSecondBack() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_tab_tools).getVisibility());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());

		TextView userTab = (TextView) activity.findViewById(R.id.tv_tab_app_mgr);
		userTab.performClick();
		assertEquals(1, pager.getCurrentItem());
		// The selected tab title takes the tab_selected colour from resources.
		assertEquals(activity.getResources().getColor(R.color.tab_selected), userTab.getCurrentTextColor());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed: the activity stays open and shows the click_again_exit
		// toast.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
		// A second press straight after the first finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
