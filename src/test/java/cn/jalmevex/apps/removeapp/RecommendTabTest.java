/*
 * Tests the third, Recommend, tab. It appears with the "adwall" JSON set in setUp, but not when
 * that JSON holds only an "other" entry. The tab lists AppConnect ads, reports item clicks and
 * download taps to the SDK, and offers a more button whose visibility follows "adwall_more".
 */
package cn.jalmevex.apps.removeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fengcj.apps.AdInfo;
import cn.fengcj.apps.AppConnect;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {
	private AppConnect ads;

	@Before
	public void setUp() {
		// A fresh AppConnect per test, so recorded clicks, downloads and offer-wall showings start
		// at zero.
		AppConnect.getInstance(RuntimeEnvironment.getApplication()).close();
		ads = AppConnect.getInstance(RuntimeEnvironment.getApplication());
		// The flags are keyed by channel, and this value makes the Recommend tab appear.
		MobclickAgent.setConfigParams("adwall", "{\"official\":\"1\",\"other\":\"0\"}");
	}

	@After
	public void tearDown() {
		// Cleared so that later tests start without these parameters.
		MobclickAgent.setConfigParams("adwall", null);
		MobclickAgent.setConfigParams("adwall_more", null);
	}

	/** Starts the app and taps the Recommend tab title. */
	private View openRecommendTab(MainActivity activity) {
		// Three pager pages confirm the tab was enabled before its title is tapped.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
		activity.findViewById(R.id.tv_tab_tools).performClick();
		// Page index 2 is the Recommend tab.
		return TestSupport.page(activity, 2);
	}

	@Test
	public void listsAdsAndReportsClickAndDownload() {
		ads.setAdInfoList(Arrays.asList(new AdInfo("a1", "Ad one", "first", null),
				new AdInfo("a2", "Ad two", "second", null)));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View page = openRecommendTab(activity);

		ListView list = (ListView) page.findViewById(R.id.app_listview);
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// One row per ad, in list order.
		assertEquals(2, rows.getCount());
		View row = rows.getView(1, null, list);
		assertEquals("Ad two", ((TextView) row.findViewById(R.id.app_name_textview)).getText().toString());
		assertEquals("second", ((TextView) row.findViewById(R.id.app_info_textview)).getText().toString());

		// Clicking row 1 reports that row's ad id, a2, as clicked.
		shadowOf(list).performItemClick(1);
		assertEquals(Arrays.asList("a2"), ads.clickedAds);
		// The download button acts separately from the row click and reports a1 for row 0.
		rows.getView(0, null, list).findViewById(R.id.item_download_btn).performClick();
		assertEquals(Arrays.asList("a1"), ads.downloadedAds);

		assertEquals(View.VISIBLE, page.findViewById(R.id.more_button).getVisibility());
		page.findViewById(R.id.more_button).performClick();
		activity.findViewById(R.id.recommend_btn).performClick();
		// The more button and the header recommend button each open the offer wall, which gives
		// two showings.
		assertEquals(2, ads.offersShown);
	}

	@Test
	public void noAdsShowsEmptyLayoutAndMoreCanBeHidden() {
		// "0" hides the more button. With no ads set, the list is hidden and the empty layout is
		// shown.
		MobclickAgent.setConfigParams("adwall_more", "0");
		View page = openRecommendTab(Robolectric.setupActivity(MainActivity.class));

		assertEquals(View.GONE, page.findViewById(R.id.app_listview).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.nothing_app_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.more_button).getVisibility());
	}

	@Test
	public void otherChannelsFlagGivesTwoTabs() {
		MobclickAgent.setConfigParams("adwall", "{\"other\":\"1\"}");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With only an "other" entry, this build gets no Recommend tab.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_tab_tools).getVisibility());
	}
}
