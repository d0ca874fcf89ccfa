/*
 * Lists the device's system packages and removes them with root. getAllApp loads them on a worker
 * thread, and message 0 hands the result to the handler, which builds the adapter over that same
 * appList object. Tapping a row opens the package's details screen. A row's remove button asks for
 * confirmation only when a root check passed at view creation. uninstall then remounts /system
 * read-write, deletes the package, remounts it read-only and sends message 1. Message 1 refreshes
 * the list and dismisses the progress dialog.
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
import android.widget.Toast;

import cn.jalmevex.apps.removeapp.R;
import cn.jalmevex.apps.removeapp.service.AppMgrService;
import cn.jalmevex.apps.removeapp.utils.AdConfig;
import cn.jalmevex.apps.removeapp.utils.CommonUtil;
import cn.jalmevex.apps.removeapp.utils.RootUtil;

import java.util.List;

/**
 * 手机上的系统app列表
 */
public class SystemAppFragment extends Fragment {
	private ListView app_listview;
	private AppMgrService appMgrService;
	private List<PackageInfo> appList;
	private AppListAdapter adapter;
	private ProgressDialog dialog;
	private TextView app_uninstalled_info;
	private LinearLayout app_bottom_layout;
	private LinearLayout nothing_app_layout;
	private ProgressBar bar;

	/**
	 * This is set once in onCreateView and read when a remove button is tapped, so root that is
	 * gained later is only seen after the view is rebuilt.
	 */
	private boolean haveRoot = false;

	/**
	 * All list and view updates run here on the main thread. The worker threads only assign
	 * appList or post work to this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Once the fragment has left its activity, a late message has nothing to show.
			if (getActivity() == null) {
				return;
			}

			if (msg.what == 0) {
				// A load that returns null or an empty list leaves the adapter unset and shows
				// nothing_app_layout instead.
				if (appList != null && appList.size() > 0) {
					app_bottom_layout.setVisibility(View.VISIBLE);
					adapter = new AppListAdapter(getActivity(), appList);
					app_listview.setAdapter(adapter);
				} else {
					nothing_app_layout.setVisibility(View.VISIBLE);
					app_bottom_layout.setVisibility(View.GONE);
				}
				bar.setVisibility(View.GONE);
			}

			// Message 1 only follows an uninstall. An uninstall can only start from a row's
			// button, and rows exist only after message 0 has created the adapter, so adapter is
			// set here.
			if (msg.what == 1) {
				// 在数据处理完毕后通知主界面更新UI
				if (appList.size() > 0) {
					app_bottom_layout.setVisibility(View.VISIBLE);
				} else {
					nothing_app_layout.setVisibility(View.VISIBLE);
					app_bottom_layout.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
			}

			// Message 0 also reaches this step. After the first uninstall it dismisses a dialog
			// that was already dismissed.
			if (dialog != null) {
				dialog.dismiss();
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		haveRoot = RootUtil.haveRoot();
		appMgrService = new AppMgrService(getActivity());
		View view = inflater.inflate(R.layout.app_page, container, false);
		app_uninstalled_info = (TextView) view
				.findViewById(R.id.app_uninstalled_info);

		bar = (ProgressBar) view.findViewById(R.id.dialog_progressBar);
		if (!haveRoot) {
			app_uninstalled_info.setText(getString(R.string.no_haveroot_info));
			app_uninstalled_info.setTextColor(getActivity().getResources()
					.getColor(R.color.red));
		} else {
			app_uninstalled_info.setText(getString(R.string.app_info_root));
			app_uninstalled_info.setTextColor(getActivity().getResources()
					.getColor(R.color.green));
		}

		app_bottom_layout = (LinearLayout) view
				.findViewById(R.id.app_bottom_layout);
		// The bottom bar stays hidden until message 0 reports a non-empty list.
		app_bottom_layout.setVisibility(View.GONE);

		nothing_app_layout = (LinearLayout) view.findViewById(R.id.nothing_app_layout);
		app_listview = (ListView) view.findViewById(R.id.app_listview);
		
		CommonUtil.addFooterView(getActivity(), app_listview);
		
		// 点击查看该app信息
		app_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row position indexes appList directly, because the adapter holds
						// that same list object.
						String packageName = appList.get(arg2).packageName;
						appMgrService.showInstalledAppDetails(getActivity(),
								packageName);
					}
				});

		getAllApp();

		//添加广告
		AdConfig.showAdBar(getActivity(), (LinearLayout) view.findViewById(R.id.ad_layout));
		return view;
	}

	/**
	 * 获取手机系统app列表
	 */
	public void getAllApp() {
		bar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// appList is written on this worker thread. It is read only after message 0 is
				// handled on the main thread.
				appList = appMgrService.getAllSystemApps();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void uninstall(final PackageInfo pkginfo) {
		// dialog is replaced on each call, and the handler dismisses whichever dialog was created
		// last.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.opti_dialog_uninstalled));
		dialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so it blocks the screen until message 1 dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		new Thread() {
			public void run() {
				// /system is remounted read-only below whatever result the delete returns.
				RootUtil.mountRW("/system");
				int result = appMgrService.deleteSystemAppRoot(pkginfo);
				// Only a result of 0 removes the row, on the main thread where the adapter reads
				// the list; any other result leaves it listed.
				if (result == 0) {
					// The removal is queued before message 1 is sent from this same thread. The
					// handler therefore runs it first, and notifyDataSetChanged sees the shortened
					// list.
					handler.post(new Runnable() {
						public void run() {
							appList.remove(pkginfo);
						}
					});
				}
				RootUtil.mountRO("/system");
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Each row shows one PackageInfo's icon, label and version. The remove button starts the
	 * confirm-and-uninstall flow for that package.
	 */
	public class AppListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<PackageInfo> list;

		public AppListAdapter(Context context, List<PackageInfo> list) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		private PackageInfo getPackageInfo(int index) {
			return list.get(index);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.app_list_item, null);
				holder.app_icon_imageview = (ImageView) convertView
						.findViewById(R.id.app_icon_imageview);
				holder.app_name_textview = (TextView) convertView
						.findViewById(R.id.app_name_textview);
				holder.app_info_textview = (TextView) convertView
						.findViewById(R.id.app_info_textview);
				holder.app_version_textview = (TextView) convertView
						.findViewById(R.id.app_version_textview);
				holder.remove_btn = (Button) convertView
						.findViewById(R.id.remove_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon and label are loaded from PackageManager on every bind, on the main thread.
			PackageManager pm = mContext.getPackageManager();
			final PackageInfo packageInfo = getPackageInfo(position);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// 获得应用图标
			Drawable icon = appInfo.loadIcon(pm);
			// 获得应用名称
			String appName = appInfo.loadLabel(pm).toString();
			// 获得应用包名
			String packageName = appInfo.packageName;
			// 获得应用的版本信息
			String versionName = packageInfo.versionName;

			holder.app_icon_imageview.setImageDrawable(icon);
			holder.app_name_textview.setText(appName);
			// The version text is the app_version string followed by versionName. For example, a
			// version of "2.1" is appended directly after that string.
			String version = mContext.getString(R.string.app_version) + versionName;
			holder.app_version_textview.setText(version);
			// The info line is cleared on every bind, so a recycled row never keeps earlier text.
			holder.app_info_textview.setText("");
			holder.remove_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without root, tapping the button only shows a toast and nothing is removed.
					if (haveRoot) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(getString(R.string.dialog_prompt_info));
						builder.setMessage(getString(R.string.opti_dialog_uninstall_system));
						builder.setPositiveButton(
								getString(R.string.dialog_confirm_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// packageInfo is the final object captured for this bind.
										// uninstall later removes that exact object from appList.
										uninstall(packageInfo);
									}
								});
						builder.setNegativeButton(
								getString(R.string.dialog_cancel_btn), null);
						builder.show();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.no_haveroot_info),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the views of one package row so that recycled rows skip the lookups.
	 */
	public class ViewHolder {
		public ImageView app_icon_imageview;
		public TextView app_name_textview;
		public TextView app_info_textview;
		public TextView app_version_textview;
		public Button remove_btn;
	}
}
