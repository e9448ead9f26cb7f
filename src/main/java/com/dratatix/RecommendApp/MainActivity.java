/*
 * Shows a paged grid of recommended apps, six per page, and lets the user open, install, update or
 * download each one. The bean list comes from the static dataList, which is filled before launch,
 * and onCreate copies it into beanList and asks uiHandler to build the pages. reloadData inflates
 * one page per six beans, loads each snapshot image on a background thread and wires click and
 * focus handlers from each app's status. Background work and download callbacks report back
 * through uiHandler messages, so all view changes run on the main thread. A package add or remove
 * broadcast triggers a rebuild so the status badges stay current.
 */
package com.dratatix.RecommendApp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.interplug.RecommendAppBean;
import com.dornenor.plugin.api.IData;
import com.dornenor.plugin.api.IPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {
	/**
	 * Log tag used for every log line in this activity.
	 */
	String LIBRARY_TAG = "rapps";

	int pageCount = 0;
	/**
	 * Index of the page the ViewPager last reported as selected.
	 */
	int currentPagerPotion = 0;

	/**
	 * Slots per page; the four id arrays below must each hold exactly this many entries, because
	 * slot j on a page is looked up by index j.
	 */
	static final int PAGE_ITEM_SIZE = 6;

	List<View> pagerViews = new ArrayList<View>();

	private List<RecommendAppBean> beanList = new ArrayList<RecommendAppBean>();

	ViewPager viewPager;
	ViewGroup pagerFooter;
	Button lastPageNumButton;

	ProgressBar loadingBar;
	TextView loadingMessageView;

	static final int INIT_VIEW = 1;
	protected IPlugin plugin;

	/**
	 * Handed over by Manager.startActivity just before launch; when it is null, onCreate adds no
	 * beans and no pages are built.
	 */
	public static List<IData> dataList = null;

	BroadcastReceiver recommendAppInstalledReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(LIBRARY_TAG, "recommendAppInstalledReceiver onReceive");
			// The rebuild is delayed by three seconds rather than run at once, and it recomputes
			// every app's status from the package manager.
			uiHandler.sendEmptyMessageDelayed(RELOAD_DATA, 3000);
		}
	};

	int[] appSnapshotIds = {
			R.id.app_snapshot_1,
			R.id.app_snapshot_2,
			R.id.app_snapshot_3,
			R.id.app_snapshot_4,
			R.id.app_snapshot_5,
			R.id.app_snapshot_6
	};

	int[] appSelectorImgIds = {
			R.id.app_selector_img_1,
			R.id.app_selector_img_2,
			R.id.app_selector_img_3,
			R.id.app_selector_img_4,
			R.id.app_selector_img_5,
			R.id.app_selector_img_6
	};

	int[] appDownloadTipsIds = {
			R.id.app_download_tips1,
			R.id.app_download_tips2,
			R.id.app_download_tips3,
			R.id.app_download_tips4,
			R.id.app_download_tips5,
			R.id.app_download_tips6
	};

	int[] appCornerMarks = {
			R.id.app_corner_mark_1,
			R.id.app_corner_mark_2,
			R.id.app_corner_mark_3,
			R.id.app_corner_mark_4,
			R.id.app_corner_mark_5,
			R.id.app_corner_mark_6
	};

	/**
	 * Bound to the main looper, so messages sent from the download code or from image threads
	 * touch views on the UI thread.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RELOAD_DATA:
					Log.w(LIBRARY_TAG, "=====reloadData");
					reloadData();
					break;
				case REFRESH_FOOTER:
					refreshFooter();
					break;
				case APP_DOWNLOAD_SUCCESS:
					String filePath = "";
					// Only a non-null obj starts an install; the file path is its string form.
					if (null != msg.obj) {
						filePath = msg.obj.toString();
						doInstall(filePath);
					}
					break;
				case APP_LIST_DOWNLOAD_FAILED:
					if (loadingMessageView != null) {
						loadingMessageView.setText(getString(R.string.app_data_loading_failed));
					}
					break;
				case APP_TOAST_MSG: {
					if (null != msg.obj) {
						Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					}
				}
				break;
				case APP_PROGRESS_TEXT: {
					Log.w(LIBRARY_TAG, "=====APP_PROGRESS_TEXT");
					Bundle b = msg.getData();
					if (b == null) {
						Log.e(LIBRARY_TAG, "=====b is null");
						break;
					}
					RecommendAppBean appBean = (RecommendAppBean) b.get("bean");
					if (null == appBean) {
						Log.e(LIBRARY_TAG, "=====appBean is null");
						break;
					}
					String _msg = b.getString("message");
					if (_msg == null) {
						Log.e(LIBRARY_TAG, "=====_msg is null");
						break;
					}
					// Page and slot come from the bean's position in beanList, for example index 8
					// gives page 8 / 6 = 1 and slot 8 % 6 = 2.
					int indexOf = beanList.indexOf(appBean);
					int pagerPotion = indexOf % PAGE_ITEM_SIZE;
					TextView downloadTips = (TextView) pagerViews.get(indexOf / PAGE_ITEM_SIZE)
							.findViewById(appDownloadTipsIds[pagerPotion]);
					downloadTips.setVisibility(View.VISIBLE);
					downloadTips.setText(_msg);
				}
				break;
			}
		}
	};

	BitmapFactory.Options options;
	/**
	 * Decoded snapshot bitmaps, kept so onDestroy can recycle them; synchronized because image
	 * threads add to it concurrently.
	 */
	List<Bitmap> recycleBitmaps;
	/**
	 * Message codes for uiHandler; RELOAD_DATA is public, the others are only used inside this
	 * class.
	 */
	public static final int RELOAD_DATA = 4;
	static final int REFRESH_FOOTER = 5;
	static final int APP_DOWNLOAD_SUCCESS = 6;
	static final int APP_LIST_DOWNLOAD_FAILED = 7;
	static final int APP_TOAST_MSG = 8;
	static final int APP_PROGRESS_TEXT = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_app_main);
		// A fresh instance always starts with this field null, so normally the synchronized list
		// is created here.
		if (recycleBitmaps != null) {
			recycleBitmaps.clear();
		} else {
			recycleBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
		}
		options = new BitmapFactory.Options();
		// A sample size of 1 decodes snapshots at full resolution.
		options.inSampleSize = 1;

		// The receiver is registered before any data is shown and is unregistered in onDestroy.
		registerReceiver();
		initControl();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				IData data = dataList.get(i);
				RecommendAppBean bean = (RecommendAppBean) data;
				beanList.add(bean);
				System.out.println("--------bean::" + bean.getAppApkName());
			}
			// Pages are built through the handler, so the build runs after onCreate has returned.
			uiHandler.sendEmptyMessage(RELOAD_DATA);
		}
	}

	private void initControl() {
		viewPager = (ViewPager) findViewById(R.id.recommend_app_view_pager);
		pagerFooter = (ViewGroup) findViewById(R.id.pager_footer);

		loadingBar = (ProgressBar) findViewById(R.id.r_apps_loading_progressBar);

		loadingMessageView = (TextView) findViewById(R.id.app_loading_text);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i2) {
				Log.i(LIBRARY_TAG, "onPageScrolled i:" + i);
			}

			@Override
			public void onPageSelected(int i) {
				Log.w(LIBRARY_TAG, "onPageSelected i:" + i);
				// Moves the footer highlight from the previously selected button to the one for
				// page i; footer children are added in page order, so child i is page i's button.
				currentPagerPotion = i;
				if (lastPageNumButton != null) {
					lastPageNumButton.setBackgroundResource(R.drawable.recommend_app_pager_num);
				}
				if (pagerFooter != null) {
					Button pageNumButton = (Button) pagerFooter.getChildAt(i);
					if (pageNumButton != null) {
						pageNumButton.setBackgroundResource(R.drawable.recommend_app_pager_num_hover);
						lastPageNumButton = pageNumButton;
					}

				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
				Log.i(LIBRARY_TAG, "onPageScrollStateChanged i:" + i);
			}
		});

	}

	private void registerReceiver() {
		Log.w(LIBRARY_TAG, "registerReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a package: URI, so the filter needs this scheme or it would
		// match nothing.
		filter.addDataScheme("package");
		registerReceiver(recommendAppInstalledReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		try {
			// Any unregister failure is ignored so that cleanup still runs.
			unregisterReceiver(recommendAppInstalledReceiver);
		} catch (Exception e) {
		}
		clearCacheDir();
		super.onDestroy();
	}

	/**
	 * Deletes every .apk left in the app cache directory, then recycles and drops all snapshot
	 * bitmaps.
	 */
	void clearCacheDir() {
		File cacheDir = getCacheDir();
		if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
			File[] apkFiles = cacheDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File file, String s) {
					return !TextUtils.isEmpty(s) && s.endsWith(".apk");
				}
			});
			if (apkFiles != null && apkFiles.length > 0) {
				for (File apkFile : apkFiles) {
					if (apkFile != null) {
						Log.w(LIBRARY_TAG, "delete apk file:" + apkFile.getName());
						apkFile.delete();
					}
				}
			}
		}
		if (recycleBitmaps != null && recycleBitmaps.size() > 0) {
			for (Bitmap b : recycleBitmaps) {
				if (b != null) {
					b.recycle();
				}
			}
			recycleBitmaps.clear();
			recycleBitmaps = null;
		}
	}

	/**
	 * Rebuilds all pages from beanList. The adapter is set on the emptied list first and told
	 * about the new pages only after the loop.
	 */
	private void reloadData() {
		pagerViews.clear();
		RecommendAppPagerAdapter recommendAppPagerAdapter = new RecommendAppPagerAdapter(pagerViews);
		viewPager.setAdapter(recommendAppPagerAdapter);
		if (loadingBar != null) {
			loadingBar.setVisibility(View.INVISIBLE);
		}

		if (loadingMessageView != null) {
			loadingMessageView.setVisibility(View.INVISIBLE);
		}
		final List<RecommendAppBean> allRecommendAppBeans = beanList;
		// Rounds up so a partial last page still gets a page, for example 13 beans / 6.0 = 2.17
		// gives 3 pages; an empty list gives 0.
		pageCount = (int) Math.ceil(allRecommendAppBeans.size() / Float.valueOf(String.valueOf(PAGE_ITEM_SIZE)));

		Log.w(LIBRARY_TAG, "pageCount:" + pageCount);

		for (int i = 0; i < pageCount; i++) {
			View pagerView = LayoutInflater.from(this).inflate(R.layout.recommend_app_pager, null);
			// Every slot starts with the default border and image, including slots that no bean
			// fills on a short last page.
			for (int j = 0; j < PAGE_ITEM_SIZE; j++) {
				ImageView item = (ImageView) pagerView.findViewById(appSelectorImgIds[j]);
				item.setBackgroundResource(R.drawable.recommend_app_border_normal);                                   //TO-DO: 设置边框素材
				ImageView app_preview = (ImageView) pagerView.findViewById(appSnapshotIds[j]);
				app_preview.setBackgroundResource(R.drawable.recommend_app_default_normal);                           //TO-DO: 设置默认的app 相情图片
			}
			int beginIndex = i * PAGE_ITEM_SIZE;
			int endIndex = beginIndex + PAGE_ITEM_SIZE;
			List<RecommendAppBean> currentPageRecommendAppBeans = new ArrayList<RecommendAppBean>();
			// Stops at the page end or the list end, whichever comes first; for page 2 of 13 beans
			// this takes index 12 only.
			while (beginIndex < endIndex && beginIndex < allRecommendAppBeans.size()) {
				currentPageRecommendAppBeans.add(allRecommendAppBeans.get(beginIndex));
				beginIndex += 1;
			}
			for (int j = 0; j < currentPageRecommendAppBeans.size(); j++) {

				final RecommendAppBean bean = currentPageRecommendAppBeans.get(j);

				final ImageView snapshotImageView = (ImageView) pagerView.findViewById(appSnapshotIds[j]);

				final TextView tipsTextView = (TextView) pagerView.findViewById(appDownloadTipsIds[j]);

				final ImageView cornerMarkImageView = (ImageView) pagerView.findViewById(appCornerMarks[j]);

				// The status is computed once here and captured by the listeners below; it changes
				// only when the pages are rebuilt.
				final Contanst.AppStatus appStatus = getAppStatus(bean);

				ExecutorService threadService = Executors.newFixedThreadPool(PAGE_ITEM_SIZE);
				threadService.submit(new Thread() {
					@Override
					public void run() {
						try {
							Log.i(LIBRARY_TAG, bean.getAppSnapshotUrl());
							URL picUrl = new URL(bean.getAppSnapshotUrl());
							InputStream picStream = picUrl.openStream();
							final Bitmap b = BitmapFactory.decodeStream(picStream, null, options);
							picStream.close();
							// The bitmap is recorded before it is shown so it is recycled on
							// destroy; errors are only printed and leave the default image.
							recycleBitmaps.add(b);
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									snapshotImageView.setImageBitmap(b);
								}
							});
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				// the pool's one thread ends once this load has run
				threadService.shutdown();

				ImageView selectorImageView = (ImageView) pagerView.findViewById(appSelectorImgIds[j]);

				selectorImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Installed apps are launched, but choosing this app's own package only
						// shows a message. Otherwise a cached APK is installed directly, and if
						// there is none, a download starts unless the download manager already
						// reports this bean as running or queued.
						if (appStatus == Contanst.AppStatus.APP_INSTALLED) {
							if (getPackageName().equals(bean.getAppPkg())) {
								showToastMessage(R.string.app_already_start);
								return;
							} else {
								startApp(bean.getAppPkg());
							}
						} else {
							if (appStatus == Contanst.AppStatus.APP_APK_EXISTS) {
								File apkFile = cacheApkFile(bean.getAppApkName());
								if (apkFile != null && apkFile.exists()) {
									doInstall(apkFile.getPath());
									return;
								}
							}
							//download task exists.
							if (DownloadManager.getInstance().isDownloading(bean)) {
								showToastMessage(R.string.app_is_downloading);
							} else if (DownloadManager.getInstance().isWaitingDownload(bean)) {
								showToastMessage(R.string.app_wait_download);
							} else {
								DownloadManager.ThreadStatus ts = DownloadManager.getInstance().startDownload(MainActivity.this, bean, uiHandler);
								if (ts == DownloadManager.ThreadStatus.WAITING) {
									showToastMessage(R.string.app_wait_download);
								}
							}
						}
					}
				});
				// Only installed and updatable apps get a corner badge; the other statuses leave
				// it empty.
				if (appStatus == Contanst.AppStatus.APP_INSTALLED) {
					cornerMarkImageView.setImageResource(R.drawable.app_has_installed);                               //TO-DO:已安装标志
				} else if (appStatus == Contanst.AppStatus.APP_UPDATE) {
					cornerMarkImageView.setImageResource(R.drawable.app_has_update);                               //TO-DO:升级标志
				}
				selectorImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							// The hint text follows the captured status; any status not matched
							// above, which is APP_UPDATE, falls through to the update prompt.
							tipsTextView.setBackgroundColor(getResources().getColor(R.drawable.app_tips_background));
							if (appStatus == Contanst.AppStatus.APP_INSTALLED) {
								tipsTextView.setText(getString(R.string.app_click_start_app));
							} else if (appStatus == Contanst.AppStatus.APP_NOT_EXISTS) {
								tipsTextView.setText(getString(R.string.app_click_download));
							} else if (appStatus == Contanst.AppStatus.APP_APK_EXISTS) {
								tipsTextView.setText(getString(R.string.app_click_start_install));
							} else {
								tipsTextView.setText(getString(R.string.app_click_update));
							}
							tipsTextView.setVisibility(View.VISIBLE);
						} else {
							tipsTextView.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
			pagerView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int i, KeyEvent keyEvent) {
					Log.w(LIBRARY_TAG, "===" + i);

					return false;
				}
			});
			// Puts initial focus on the first slot of each page.
			pagerView.findViewById(R.id.app_pager_potion_1).requestFocus();
			pagerViews.add(pagerView);
		}
		recommendAppPagerAdapter.notifyDataSetChanged();
		// Sent as a message, so the footer is rebuilt after this method finishes, using the
		// pageCount set above.
		uiHandler.sendEmptyMessage(REFRESH_FOOTER);
	}

	/**
	 * Posts the text through the handler, so the toast is shown on the main thread.
	 */
	void showToastMessage(int messageId) {
		Message toastMessage = uiHandler.obtainMessage(APP_TOAST_MSG);
		toastMessage.obj = getString(messageId);
		uiHandler.sendMessage(toastMessage);
	}

	private void refreshFooter() {
		// With a single page or none the footer is left as it was and no buttons are built.
		if (pageCount > 1 && pagerFooter != null) {
			pagerFooter.setVisibility(View.VISIBLE);
			pagerFooter.removeAllViews();
			for (int i = 0; i < pageCount; i++) {
				Button pageNumButton = new Button(this);
				LinearLayout.LayoutParams layoutParams =
						new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px30),
								getResources().getDimensionPixelSize(R.dimen.px30));
				// Page 0 starts highlighted and is remembered so onPageSelected can clear it
				// later.
				if (i == 0) {
					pageNumButton.setBackgroundResource(R.drawable.recommend_app_pager_num_hover);
					lastPageNumButton = pageNumButton;
				} else {
					pageNumButton.setBackgroundResource(R.drawable.recommend_app_pager_num);
				}
				pageNumButton.setRight(getResources().getDimensionPixelSize(R.dimen.px15));
				layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.px15),
						0,
						getResources().getDimensionPixelSize(R.dimen.px15),
						0
				);
				pageNumButton.setLayoutParams(layoutParams);
				pagerFooter.addView(pageNumButton);
			}
		}
	}

	/**
	 * Returns APP_UPDATE when the installed versionCode is below the bean's, for example local 3
	 * against server 5. It returns APP_INSTALLED when the installed version is equal or higher. An
	 * app that is not installed is APP_APK_EXISTS if its APK is in the cache, else APP_NOT_EXISTS.
	 * A missing or empty package name also gives APP_NOT_EXISTS.
	 */
	private Contanst.AppStatus getAppStatus(RecommendAppBean recommendAppBean) {
		if (recommendAppBean != null && recommendAppBean.getAppPkg() != null && !recommendAppBean.getAppPkg().isEmpty()) {
			try {
				PackageInfo info = getPackageManager().getPackageInfo(recommendAppBean.getAppPkg(), 0);
				if (info != null) {
					Log.i(LIBRARY_TAG, "pkg:" + recommendAppBean.getAppPkg() + "," +
							"localVer:" + info.versionCode + "," +
							"serverVer:" + recommendAppBean.getVerCode());
					return info.versionCode < recommendAppBean.getVerCode() ? Contanst.AppStatus.APP_UPDATE : Contanst.AppStatus.APP_INSTALLED;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				File apkFile = cacheApkFile(recommendAppBean.getAppApkName());
				Log.w(LIBRARY_TAG, "apk file path:" + apkFile);
				return apkFile != null && apkFile.exists() ? Contanst.AppStatus.APP_APK_EXISTS : Contanst.AppStatus.APP_NOT_EXISTS;
			}
		}
		return Contanst.AppStatus.APP_NOT_EXISTS;
	}

	/**
	 * Resolves apkName inside the cache directory and returns null unless the canonical path stays
	 * under that directory. A name like ../x.apk resolves outside and gives null, as does a null
	 * name.
	 */
	private File cacheApkFile(String apkName) {
		if (apkName == null) {
			return null;
		}
		File cacheDir = getCacheDir();
		File apkFile = new File(cacheDir, apkName);
		try {
			if (apkFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
				return apkFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void startApp(String packageName) {
		try {
			Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
			// A package with no launcher activity yields a null intent, and then nothing happens.
			if (intent != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(LIBRARY_TAG, "error,can not get package :" + e.getMessage());
		}
	}

	/**
	 * Does nothing when the file is missing. It first tries the install-package action and falls
	 * back to a plain view intent for the APK type when that fails; if the fallback also fails,
	 * the error is ignored.
	 */
	private void doInstall(String path) {
		Log.w(LIBRARY_TAG, "=====apk do install:" + path);
		File filePath = new File(path);

		if (filePath.exists()) {
			Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
			intent.setDataAndType(Uri.fromFile(filePath), "application/vnd.android.package-archive");
			intent.putExtra("com.android.packageinstaller.salientInstall", true);
			try {
				startActivity(intent);
			} catch (Exception e) {
				Log.w(LIBRARY_TAG, "exception:" + e.getMessage());
				try {

					Intent _intent = new Intent(Intent.ACTION_VIEW);
					_intent.setDataAndType(Uri.fromFile(filePath), "application/vnd.android.package-archive");
					startActivity(_intent);
				} catch (Exception e2) {
				}
			}
		}
	}

}
