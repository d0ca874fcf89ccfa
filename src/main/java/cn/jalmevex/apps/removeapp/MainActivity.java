/*
 * Hosts a tabbed screen where a ViewPager swaps app-list fragments and a thin bar under the tab
 * titles slides to the selected tab. onCreate first reads a channel-dependent ad-wall flag. When
 * that flag is "1", the screen shows a third tab title, adds a third fragment and sizes the bar
 * for three pages. InitWidth computes the bar width and offset, which the page-change listener
 * later reads to size each slide. Tab clicks only move the pager, and the pager's selection
 * callback does the recoloring and animation. The activity also schedules a repeating ten-minute
 * service alarm and, on destroy, calls AdConfig.destroy, both gated on a stored down_num count
 * reaching 3.
 */
package cn.jalmevex.apps.removeapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmevex.apps.removeapp.fragment.RecommendAppFragment;
import cn.jalmevex.apps.removeapp.fragment.SystemAppFragment;
import cn.jalmevex.apps.removeapp.fragment.UserAppFragment;
import cn.jalmevex.apps.removeapp.utils.AdConfig;
import cn.jalmevex.apps.removeapp.utils.AppConfig;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Fragment列表
	private ImageView ivBottomLine;// 动画图片
	private TextView tv_tab_opti_clear, tv_tab_app_mgr, tv_tab_tools;// 选项名称
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth, offset = 0;// 动画图片宽度 偏移量
	private ProgressDialog dialog;
	private String channel_adWall; // 渠道
	private SharedPreferences haveRoot;

	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// channel_adWall must be set before the three Init calls, since each one branches on
		// whether it equals "1"; "0" is passed as the fallback value.
		channel_adWall = AppConfig.getAdWallJsonParam(this, AdConfig.getChannel(this, "UMENG_CHANNEL"), "0");
		// InitWidth runs before InitViewPager so that bottomLineWidth and offset are set before
		// any page-selection callback reads them.
		InitWidth();
		InitTextView();
		InitViewPager();
		AppConfig.updateOnlineConfig(this);
		AdConfig.initAd(this);
		AppConfig.onError(this);

		AdConfig.showRecommendApp(this, (Button) findViewById(R.id.recommend_btn));

		startAlarm();

	}

	// 设置定时服务
	public void startAlarm() {

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("cn.jalmevex.apps.removeapp.service.SPECIALSERVICE");
		// Request code 0 and flags 0; an equal intent yields a matching PendingIntent, which is
		// why the cancel below stops this same alarm.
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);

		long cycle_time = 1000 * 60 * 10; // 10分钟
		long start_time = System.currentTimeMillis() + cycle_time;

		// RTC does not wake the device; the first delivery is ten minutes from now, then every
		// 600000 ms.
		am.setRepeating(AlarmManager.RTC, start_time, cycle_time, pi);

		SharedPreferences sp = this.getSharedPreferences("data", MODE_PRIVATE);
		// 获取down_num，默认为0;如果>=3则取消定时
		int down_num = sp.getInt("down_num", 0);

		// The alarm is always set first and then cancelled here, so with down_num at 3 or more
		// each call ends with no alarm pending.
		if (down_num >= 3) {

			am.cancel(pi);
		}

	}

	private void InitTextView() {
		tv_tab_opti_clear = (TextView) findViewById(R.id.tv_tab_opti_clear);
		tv_tab_app_mgr = (TextView) findViewById(R.id.tv_tab_app_mgr);
		tv_tab_tools = (TextView) findViewById(R.id.tv_tab_tools);

		tv_tab_opti_clear.setOnClickListener(new MyOnClickListener(0));
		tv_tab_app_mgr.setOnClickListener(new MyOnClickListener(1));
		tv_tab_tools.setOnClickListener(new MyOnClickListener(2));

		// Without an ad-wall value of "1", the third title keeps whatever visibility the layout
		// gives it.
		if ("1".equals(channel_adWall))
			tv_tab_tools.setVisibility(View.VISIBLE);
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
		mPager.setPageMarginDrawable(R.color.page_margin_color);
		fragmentsList = new ArrayList<Fragment>();

		Fragment systemAppFragment = new SystemAppFragment();
		Fragment userAppFragment = new UserAppFragment();
		Fragment recommendAppFragment = new RecommendAppFragment();
		fragmentsList.add(systemAppFragment);
		fragmentsList.add(userAppFragment);
		// List order defines page indices 0, 1 and 2, which MyOnClickListener and onPageSelected
		// rely on; the third fragment is created either way but only added here.
		if ("1".equals(channel_adWall))
			fragmentsList.add(recommendAppFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	private void InitWidth() {

		// widthOffset is the total gap left around the bar inside one page slot, split evenly on
		// both sides.
		int totalPage = 2, widthOffset = 80;

		if ("1".equals(channel_adWall)) {
			totalPage = 3;
			widthOffset = 30;
		}

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Example: screenW 1080 with two pages gives width 540 - 80 = 460, leftMargin 40 and
		// offset (540 - 460) / 2 = 40; with three pages it gives width 330, leftMargin 15 and
		// offset 15.
		lp.width = screenW / totalPage - widthOffset;
		lp.height = 3;
		lp.leftMargin = widthOffset / 2;
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		ivBottomLine.setLayoutParams(lp);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;// 获取bottomLine宽度
		offset = (screenW / totalPage - bottomLineWidth) / 2;
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			Animation animation = null;
			// This equals one page slot, screenW / totalPage when the division is exact; for 1080
			// pixels and two pages, 40 * 2 + 460 = 540.
			int one = offset * 2 + bottomLineWidth;// 页卡1 -> 页卡2 偏移量
			int two = one * 2;// 页卡1 -> 页卡3 偏移量
			switch (arg0) {
			case 0:
				if (currIndex == 1)
					animation = new TranslateAnimation(one, 0, 0, 0);
				else if (currIndex == 2)
					animation = new TranslateAnimation(two, 0, 0, 0);

				tv_tab_opti_clear.setTextColor(getResources().getColor(R.color.tab_selected));
				tv_tab_app_mgr.setTextColor(getResources().getColor(R.color.white));
				tv_tab_tools.setTextColor(getResources().getColor(R.color.white));

				break;
			case 1:
				if (currIndex == 0)
					animation = new TranslateAnimation(0, one, 0, 0);
				else if (currIndex == 2)
					animation = new TranslateAnimation(two, one, 0, 0);

				tv_tab_opti_clear.setTextColor(getResources().getColor(R.color.white));
				tv_tab_app_mgr.setTextColor(getResources().getColor(R.color.tab_selected));
				tv_tab_tools.setTextColor(getResources().getColor(R.color.white));

				break;
			case 2:
				if (currIndex == 0)
					animation = new TranslateAnimation(0, two, 0, 0);
				else if (currIndex == 1)
					animation = new TranslateAnimation(one, two, 0, 0);

				tv_tab_opti_clear.setTextColor(getResources().getColor(R.color.white));
				tv_tab_app_mgr.setTextColor(getResources().getColor(R.color.white));
				tv_tab_tools.setTextColor(getResources().getColor(R.color.tab_selected));
			}
			// Updated only after the animation is chosen, because the start position depends on
			// the previous page.
			currIndex = arg0;
			// Fill-after leaves the bar at its target. Each new animation uses absolute positions
			// measured from the bar's layout spot, so start and end stay consistent across slides.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}

	/**
	 * 定义适配器
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the same list object the activity built, so getCount and getItem reflect exactly
		 * the fragments added in InitViewPager.
		 */
		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
			super(fm);

			this.fragmentsList = fragmentsList;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		AppConfig.onPause(this);

	}

	@Override
	public void onResume() {

		super.onResume();

		AppConfig.onResume(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first Back press always shows the hint; a second press
			// within 2000 ms finishes the activity.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.click_again_exit), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is reported as handled in both branches so the default handling does not also
			// close the activity on the first press.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		SharedPreferences sp = this.getSharedPreferences("data", MODE_PRIVATE);
		// 获取down_num，默认为0;如果>=3则销毁广告
		int down_num = sp.getInt("down_num", 0);

		// Uses the same preferences file, key and threshold as startAlarm, so ads are torn down
		// exactly when the alarm is also being cancelled.
		if (down_num >= 3) {

			AdConfig.destroy(this);
		}
	}

}
