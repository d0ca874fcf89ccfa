/*
 * Lists the user-installed packages and lets the user remove them. Loading and root removal each
 * run on a new thread and then post a message to the handler, which switches the list, bottom bar,
 * empty placeholder and progress indicators on the main thread. appList is shared by the worker
 * threads, the handler, the click listener and the adapter. The adapter holds the same list
 * reference, so removing an entry and calling notifyDataSetChanged redraws the rows. With root, a
 * row's button asks for confirmation and then deletes through root; without root it calls
 * deleteApp directly.
 */
package cn.jalmevex.apps.removeapp.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.jalmevex.apps.removeapp.service.AppMgrService;
import cn.jalmevex.apps.removeapp.utils.AdConfig;
import cn.jalmevex.apps.removeapp.utils.CommonUtil;
import cn.jalmevex.apps.removeapp.utils.RootUtil;

import java.util.List;

public class UserAppFragment extends Fragment {
	/**
	 * Written by the loader thread and read by the handler, the item click listener and the
	 * adapter; it stays null until the first load finishes.
	 */
	private List<PackageInfo> appList;
	private LinearLayout app_bottom_layout;
	private LinearLayout nothing_app_layout;
	private ListView app_listview;
	private AppListAdapter adapter;
	private AppMgrService appMgrService;
	private ProgressDialog dialog;
	private ProgressBar bar;
	private TextView app_uninstalled_info;
	/**
	 * Set each time the view is created, and read by every row's remove button to choose the
	 * removal path.
	 */
	private boolean haveRoot = false;
	
	/**
	 * Message 0 means the load has finished and message 1 means an uninstall has finished. Both
	 * cases end by dismissing the progress dialog if one was created.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// Once the fragment has left its activity, a late message has nothing to show.
			if(getActivity() == null){
				return;
			}
			//获取所有APP
			if(msg.what == 0){
				// A null or empty result shows the placeholder and creates no adapter.
				if(appList != null && appList.size() > 0){
					app_bottom_layout.setVisibility(View.VISIBLE);
					adapter = new AppListAdapter(getActivity(), appList);
					app_listview.setAdapter(adapter);
				}else{
					nothing_app_layout.setVisibility(View.VISIBLE);
					app_bottom_layout.setVisibility(View.GONE);
				}
				bar.setVisibility(View.GONE);
			}
			//卸载
			if(msg.what == 1){
				// uninstall posts the list removal before it sends message 1 from the same thread,
				// so the removal has already run and the size here includes it.
				if(appList.size() > 0){
					app_bottom_layout.setVisibility(View.VISIBLE);
				}else{
					nothing_app_layout.setVisibility(View.VISIBLE);
					app_bottom_layout.setVisibility(View.GONE);
				}
				
				adapter.notifyDataSetChanged();
			}
			
			if(dialog != null){
				dialog.dismiss();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root check runs on the main thread while the view is being built.
		haveRoot = RootUtil.haveRoot();
		appMgrService = new AppMgrService(getActivity());
		View view = inflater.inflate(R.layout.app_page, container, false);
		
		app_uninstalled_info = (TextView) view.findViewById(R.id.app_uninstalled_info);
		app_uninstalled_info.setVisibility(View.GONE);
		bar = (ProgressBar) view.findViewById(R.id.dialog_progressBar);
		app_bottom_layout = (LinearLayout) view.findViewById(R.id.app_bottom_layout);
		app_bottom_layout.setVisibility(View.GONE);
		nothing_app_layout = (LinearLayout) view.findViewById(R.id.nothing_app_layout);
		app_listview = (ListView) view.findViewById(R.id.app_listview);
		CommonUtil.addFooterView(getActivity(), app_listview);
		app_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position. The only extra row added in this code is a footer, so
				// app rows line up with indices in appList.
				String packageName = appList.get(arg2).packageName;
				appMgrService.showInstalledAppDetails(getActivity(), packageName);
			}
		});
		
		// The load starts only after every view field is bound, because the handler touches them
		// when message 0 arrives.
		getAllApp();
		
		AdConfig.showAdBar(getActivity(), (LinearLayout) view.findViewById(R.id.ad_layout));
		
		return view;
	}
	
	
	/**
	 * 获取用户APP
	 */
	public void getAllApp(){
		bar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run(){
				appList = appMgrService.getAllUserApps();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * 卸载
	 * @param info
	 */
	public void uninstall(final PackageInfo info){
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.opti_dialog_uninstalled));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(){
			public void run(){
				//删单个APP 
				RootUtil.mountRW("/system");
				int result = appMgrService.deleteAppRoot(info.packageName);
				// The row is dropped only when deleteAppRoot returns 0, on the main thread where
				// the adapter reads the list. Any other result leaves the list unchanged, and
				// message 1 is still sent so the dialog closes.
				if(result == 0){
					handler.post(new Runnable(){
						public void run(){
							appList.remove(info);
						}
					});
				}
				// /system is remounted read-only whatever deleteAppRoot returned.
				RootUtil.mountRO("/system");
				handler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	/**
	 * 列表容器
	 *
	 */
	public class ViewHolder{
		public ImageView app_icon_imageview;
		public TextView app_name_textview;
		public TextView app_info_textview;
		public TextView app_version_textview;
		public Button remove_btn;
	}
	
	/**
	 * Shares the fragment's list reference. getItem returns null and getItemId returns 0, so rows
	 * are identified only by their position.
	 */
	public class AppListAdapter extends BaseAdapter{
		private Context mContext;
		private List<PackageInfo> list;
		private LayoutInflater mInflater;
		
		public AppListAdapter(Context context, List<PackageInfo> list){
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		private PackageInfo getPackageInfo(int i){
			return list.get(i);
		}
		
		public int getCount() {
			return list.size();
		}
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses convertView when one is given, and loads the icon and label from PackageManager
		 * on every bind. The click listener is replaced on every bind so that a recycled row acts
		 * on its current package.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.app_list_item, null);
				holder.app_icon_imageview = (ImageView) convertView.findViewById(R.id.app_icon_imageview);
				holder.app_name_textview = (TextView) convertView.findViewById(R.id.app_name_textview);
				holder.app_info_textview = (TextView) convertView.findViewById(R.id.app_info_textview);
				holder.app_version_textview = (TextView) convertView.findViewById(R.id.app_version_textview);
				holder.remove_btn = (Button) convertView.findViewById(R.id.remove_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			PackageManager pm = mContext.getPackageManager();
			
			final PackageInfo packageInfo = getPackageInfo(position);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			Drawable icon = appInfo.loadIcon(pm);
			final String appName = appInfo.loadLabel(pm).toString();
			final String packageName = appInfo.packageName;
			final String versionName = packageInfo.versionName;
			
			holder.app_icon_imageview.setImageDrawable(icon);
			holder.app_name_textview.setText(appName);
			String version = mContext.getString(R.string.app_version)+versionName;
			holder.app_version_textview.setText(version);
			// The info text is cleared so that a recycled row shows no earlier text.
			holder.app_info_textview.setText("");
			
			holder.remove_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm button passes this row's PackageInfo, the same object that
					// uninstall removes from appList when the delete succeeds.
					if(haveRoot){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.dialog_prompt_info));
						builder.setMessage(getString(R.string.uninstll_app_dialog_text, appName));
						builder.setPositiveButton(getString(R.string.dialog_confirm_btn), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								uninstall(packageInfo);
							}
						});
						builder.setNegativeButton(getString(R.string.dialog_cancel_btn), null);
						builder.show();
					}else{
						// Without root the list is not updated here.
						appMgrService.deleteApp(packageName);
					}
				}
			});
			
			return convertView;
		}
		
	}

}
