/*
 * Lists the ads from AppConnect.getAdInfoList, read once and synchronously when the view is
 * created. A null or empty list hides the ListView and shows nothing_app_layout. Tapping a row
 * reports a click on that ad through clickAd. Each row's button starts a download of its ad
 * through downloadAd. The "more" button opens the offer wall through AdConfig, and it is visible
 * only when AppConfig yields "1" for adwall_more; "1" is also the value passed as the third
 * argument.
 */
package cn.jalmevex.apps.removeapp.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalmevex.apps.removeapp.R;
import cn.jalmevex.apps.removeapp.utils.AdConfig;
import cn.jalmevex.apps.removeapp.utils.AppConfig;
import cn.jalmevex.apps.removeapp.utils.CommonUtil;
import cn.fengcj.apps.AdInfo;
import cn.fengcj.apps.AppConnect;

import java.util.List;

public class RecommendAppFragment extends Fragment {
	private Button more_button;
	private ListView app_listview;
	private ProgressBar bar;
	private LinearLayout header_menu_layout;
	private LinearLayout nothing_app_layout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appmgr_recommend, container,
				false);
		
		more_button = (Button) view.findViewById(R.id.more_button);
		String adwall_more = AppConfig.getConfigParams(getActivity(), "adwall_more", "1");
		if ("1".equals(adwall_more)) {
			more_button.setVisibility(View.VISIBLE);
		} else {
			more_button.setVisibility(View.GONE);
		}
		more_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdConfig.showOfferWall(getActivity());
			}
		});
		
		app_listview = (ListView) view.findViewById(R.id.app_listview);
		// This runs before getListView sets the adapter, so the footer is already in place when
		// the rows are bound.
		CommonUtil.addFooterView(getActivity(), app_listview);
		
		nothing_app_layout = (LinearLayout) view
				.findViewById(R.id.nothing_app_layout);
		
		getListView();
		
		return view;
	}
	
	private void getListView(){
		// The list is final because the click listener below keeps reading it after this method
		// returns.
		final List<AdInfo> list = AppConnect.getInstance(getActivity()).getAdInfoList();

		if (list != null && list.size() > 0) {
			app_listview.setAdapter(new AppRecommendAdapter(getActivity(), list));
			app_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// arg2 is the tapped row's position, used as an index into the same
							// list the adapter draws from. For example, the third row clicks the
							// ad at index 2.
							AppConnect.getInstance(getActivity()).clickAd(
									list.get(arg2).getAdId());
						}
					});
		} else {
			app_listview.setVisibility(View.GONE);
			nothing_app_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter binds each AdInfo to one row. Rows are reached by position in the list it holds,
	 * not through getItem or getItemId.
	 */
	public class AppRecommendAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<AdInfo> list;

		public AppRecommendAdapter(Context context, List<AdInfo> list) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		private AdInfo getAdInfo(int index){
			return list.get(index);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// This returns null even though the row's ad is held in the list.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.appmgr_recommend_item,
						null);
				holder.app_icon_imageview = (ImageView) convertView
						.findViewById(R.id.app_icon_imageview);
				holder.app_name_textview = (TextView) convertView
						.findViewById(R.id.app_name_textview);
				holder.app_info_textview = (TextView) convertView
						.findViewById(R.id.app_info_textview);
				holder.item_download_btn = (Button) convertView.findViewById(R.id.item_download_btn);
						
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AdInfo adInfo = getAdInfo(position);
			// 设置应用图标
			Bitmap icon = adInfo.getAdIcon();
			holder.app_icon_imageview.setImageBitmap(icon);
			// 设置应用名称
			holder.app_name_textview.setText(adInfo.getAdName());
			// 设置应用描述
			holder.app_info_textview.setText(adInfo.getAdText());
			// The listener is replaced on every bind, so a recycled row's button downloads the ad
			// now shown in it, not the ad it showed earlier.
			holder.item_download_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConnect.getInstance(mContext).downloadAd(adInfo.getAdId());
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Caches the views of one row so that recycled rows skip the lookups.
	 */
	public class ViewHolder {
		public ImageView app_icon_imageview;
		public TextView app_name_textview;
		public TextView app_info_textview;
		public Button item_download_btn;
	}
}
