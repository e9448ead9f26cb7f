/*
 * Checks a remote JSON manifest for a newer build of this app, downloads the package into internal
 * storage, verifies it and offers to install it. checkVersion starts a CheckServerThread plus a
 * 10-second watchdog Timer; either one posts UPGRADE_CHECK to updateHandler, which runs
 * versionCompare against serverJsonObj. On failure it retries once against Back_UpdateServer, and
 * on success it calls downApk. The download thread streams the package to disk and posts to
 * downLoadHandler, whose completion message runs doUpdateVersion; that method checks the MD5 and
 * signatures and shows the confirm dialog that leads to doInstall. Both Handlers bind to the
 * looper of the thread that constructs this object, so construct it on a looper thread such as the
 * main thread.
 */
package com.dratatix.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dratatix.YuHeRadio.R;
import com.dratatix.dispatch_url.DomainUtils;
import com.dratatix.utils.HttpConnectHelper;
import com.dratatix.utils.L;
import com.dratatix.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class UpdateApp {
	/**
	 * Static, so every instance shares the context passed to the most recent constructor call.
	 */
	private static Context context;
	/**
	 * Second manifest location, tried once after the first lookup yields no acceptable upgrade.
	 */
	public static String Back_UpdateServer = "http://bbs.example/";

	public static final int UPGRADE_CHECK = 1;

	public static final int UPGRADE_FAILED = 2;

	public static final String UPDATE_JSON = "com_dratatix_YuHeRadio.json";

	public static final String LOCAL_DOWNLOAD_PACKAGE = "YuHeRadio.apk";

	/**
	 * Set once the fallback server has been tried, so a second failed UPGRADE_CHECK stops the
	 * chain instead of looping.
	 */
	private boolean bbsUpgradeChecked = false;

	private CheckServerThread checkServerThread = null;

	/**
	 * Watchdog for the current manifest request; cancelled whenever a check concludes so it cannot
	 * fire a stray UPGRADE_CHECK later.
	 */
	private Timer networkConnectTimer = null;

	private ProgressBar preferenceBar;
	
	private TextView preferenceText;

	private AlertDialog AlertProgressDialog;
	
	AlertDialog updateDialog;

	boolean softBoolean = false;

	/**
	 * Starts as an empty object and is replaced on the checking thread only when a manifest
	 * entry's package name equals this app's package name.
	 */
	private UpgradeJsonObj serverJsonObj = new UpgradeJsonObj();

	/**
	 * Stays -1 if the package lookup fails, so any server versionCode of 0 or more then counts as
	 * newer.
	 */
	private int localVersionCode = -1;

	private String localVersionName;

	private String localPlatformInfo = "";

	private String localSystemVersion = "";

	public static final int CONNECT_TIME_OUT = 10 * 1000;

	/**
	 * Runs on the constructing thread's looper and receives messages from the checking thread, the
	 * Timer thread and the download thread.
	 */
	public Handler updateHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPGRADE_CHECK:
				// True only when the manifest entry matches the local platform, system version and
				// app version name and carries a higher versionCode.
				if (versionCompare()) {
					softBoolean = true;
					if (networkConnectTimer != null) {
						networkConnectTimer.cancel();
						networkConnectTimer = null;
					}

					downApk();

				} else {

					// First miss, coming from the primary server, triggers one retry against the
					// fallback server; the second miss just stops the watchdog.
					if (!bbsUpgradeChecked) {
						L.w("=====bbs app update");
						bbsUpgradeChecked = true;
						getServerVer(Back_UpdateServer);
					} else {
						if (networkConnectTimer != null) {
							networkConnectTimer.cancel();
							networkConnectTimer = null;
						}
					}
				}
				break;
			// Posted by the download thread when the server answers with a status other than 200.
			case UPGRADE_FAILED:
				Toast msgToast = Toast.makeText(
						context,
						context.getString(R.string.upgrade_package_download_failed),
						Toast.LENGTH_LONG);
				msgToast.setGravity(Gravity.CENTER, 0, 0);
				msgToast.show();
				break;

			default:
				break;
			}

		};
	};

	private long fileSize = 0;

	/**
	 * Bytes written so far; reset at the start of each download and compared with fileSize to
	 * report progress.
	 */
	private int downLoadFileSize = 0;

	private Handler downLoadHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				// Integer percentage, for example 5120 of 20480 bytes gives 512000 / 20480 = 25.
				String progress = ""
						+ (int) (downLoadFileSize * 100 / fileSize);
				L.w("=====apk download progress:" + progress + "%");

				break;

			case 1:
				// Sent only after the file has been flushed and closed, so verification reads the
				// complete package.
				doUpdateVersion();
				break;
			}
		}

	};

	/**
	 * Shared scratch buffer used both for the manifest URL on the checking thread and for release
	 * notes in doUpdateVersion; each use clears it first.
	 */
	private StringBuilder stringBuilder = new StringBuilder();

	public UpdateApp(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Must run before versionCompare; the platform code and system version come from Tools.get and
	 * the version code and name come from the installed package info.
	 */
	private void initLocalData() {
		localPlatformInfo = Tools.get("system.platform.code");
		
		localSystemVersion = Tools.get("system.sw.ver");
		try {
			localVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			localVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 版本比较
	 * 
	 * @return 平台、系统版本和应用版本匹配且新版本号大于当前版本号时返回true
	 */
	private boolean versionCompare() {

		// Each filter below is skipped when either the server field or the local value is empty,
		// so a blank field in the manifest matches any device.
		boolean _rt = false;
		L.w("=====versionCompare");
		if (serverJsonObj != null) {
			if (serverJsonObj.getPlatformInfo() != null
					&& !serverJsonObj.getPlatformInfo().trim().isEmpty()
					&& localPlatformInfo != null
					&& !localPlatformInfo.isEmpty()) {
				// The server lists accepted values separated by '|', for example "A|B" becomes
				// ["A","B"], and the local value must appear among them.
				String[] platformInfoStrings = serverJsonObj.getPlatformInfo()
						.trim().split("\\|");
				if (!Tools.isStringArrayContains(platformInfoStrings,
						localPlatformInfo)) {
					L.w("=====platformInfoStrings not contains");
					return _rt;
				}
			}

			if (serverJsonObj.getSystemVersion() != null
					&& !serverJsonObj.getSystemVersion().trim().isEmpty()
					&& localSystemVersion != null
					&& !localSystemVersion.isEmpty()) {
				String[] systemVersionStrings = serverJsonObj
						.getSystemVersion().trim().split("\\|");
				if (!Tools.isStringArrayContains(systemVersionStrings,
						localSystemVersion)) {
					L.w("=====systemVersionStrings not contains");
					return _rt;
				}
			}

			// Matches the installed versionName, not the code, so the manifest can restrict which
			// existing builds may upgrade.
			if (serverJsonObj.getApkVersion() != null
					&& !serverJsonObj.getApkVersion().trim().isEmpty()
					&& localVersionName != null && !localVersionName.isEmpty()) {
				String[] apkVersionStrings = serverJsonObj.getApkVersion()
						.trim().split("\\|");
				if (!Tools.isStringArrayContains(apkVersionStrings,
						localVersionName)) {
					L.w("=====apkVersionStrings not contains");
					return _rt;
				}
			}

			// Strictly greater, so an equal versionCode never triggers a download.
			if (serverJsonObj.getVersionCode() > localVersionCode) {
				_rt = true;
			}
		}
		return _rt;

	}

	/**
	 * 弹出进度条框
	 * 
	 * @param showInfo
	 * @param context
	 */
	public void showProgressDialog(String showInfo, Context context) {

		// Builds a dialog with a progress bar and percentage text reset to 0, and keeps references
		// in fields so other methods can update or dismiss it.
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.download_dialog, null);
		AlertDialog.Builder b = new AlertDialog.Builder(context);

		b.setMessage(showInfo);

		b.setView(dialogView);

		// BACK键关闭对话框
		b.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first BACK event is handled; key repeats are ignored and other keys
				// fall through to default handling.
				if (KeyEvent.KEYCODE_BACK == keyCode
						&& event.getRepeatCount() == 0) {
					if (AlertProgressDialog != null) {
						AlertProgressDialog.dismiss();
					}
					return true;
				}
				return false;
			}
		});

		AlertProgressDialog = b.create();

		preferenceBar = (ProgressBar) dialogView
				.findViewById(R.id.preferenceBar);

		// 初始化进度条
		preferenceBar.setProgress(0);

		preferenceText = (TextView) dialogView
				.findViewById(R.id.preferencetext);

		preferenceText.setText("0%");

		// A system window type is used instead of an application window, so the dialog is not tied
		// to an activity window.
		AlertProgressDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);

		AlertProgressDialog.show();
		WindowManager.LayoutParams lp = AlertProgressDialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width is derived from the display width, with a different factor for portrait and
		// landscape.
		if (display.getHeight() > display.getWidth()) {
			lp.width = (int) (display.getWidth() * 2.0);
		} else {
			lp.width = (int) (display.getWidth() * 0.5);
		}
		AlertProgressDialog.getWindow().setAttributes(lp);

	}

	/**
	 * 检测新版本
	 */
	public void checkVersion() {

		L.i("begin to checkVersion");

		// Loads the local values that versionCompare compares against.
		initLocalData();

		L.i("old verInfo:" + localVersionCode);

		// 从远程网站获取服务器版本号
		DomainUtils.setServerType(5);
		// The primary manifest base URL comes from DomainUtils after the server type is selected;
		// UPDATE_JSON is appended on the checking thread.
		getServerVer(DomainUtils.getRequestUrl(context));

	}

	public void getServerVer(String serverUrl) {

		L.w("=====getServerVer,serverUrl:" + serverUrl);

		// The thread fills serverJsonObj and posts UPGRADE_CHECK on every path except an
		// InterruptedIOException.
		checkServerThread = new CheckServerThread(serverUrl);
		checkServerThread.start();

		if (networkConnectTimer != null) {
			networkConnectTimer.cancel();
			networkConnectTimer = null;
		}
		// Any earlier watchdog is replaced, so only the newest request is timed.
		networkConnectTimer = new Timer();
		networkConnectTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// connectTag turns true once a response has arrived; if it is still false after
				// CONNECT_TIME_OUT, the request is aborted and the thread is interrupted.
				if (checkServerThread != null
						&& !checkServerThread.isConnectTag()) {
					L.w("=====do interrupt");

					// Aborting the GET and shutting the connection manager unblocks the network
					// read, which an interrupt alone would not do.
					checkServerThread.getCheckServerVerConnect().getHttpGet()
							.abort();
					checkServerThread.getCheckServerVerConnect()
							.getHttpClient().getConnectionManager().shutdown();
					checkServerThread.interrupt();

					L.w("=====is interrupt:"
							+ checkServerThread.isInterrupted());

					checkServerThread = null;
					// Reports the timeout as a miss, so the handler's retry-or-stop logic runs
					// just as for an unsuccessful response.
					updateHandler.sendEmptyMessage(UPGRADE_CHECK);
				}
			}
		}, CONNECT_TIME_OUT);

	}

	public void doUpdateVersion() {

		// Installation is offered only after three checks pass: the file exists, its MD5 matches
		// and its package and signatures match the installed app.
		if (serverJsonObj != null && serverJsonObj.getUpdateInfo() != null) {

			File filePath = new File(context.getFilesDir().getPath() + "/"
					+ LOCAL_DOWNLOAD_PACKAGE);
			if (!filePath.exists()) {
				L.e("upgrade apk file not exists !!!!!");
				return;
			} else {
				String apkMd5Str;
				try {
					apkMd5Str = Tools.getFileMD5(filePath);
					if (apkMd5Str == null || apkMd5Str.isEmpty()) {
						L.e("apkMd5Str is null or empty string !!!!!!!!");
						return;
					} else {

						L.w("=====apkMd5Str:" + apkMd5Str
								+ "=========serverJsonObj.getMd5Value():"
								+ serverJsonObj.getMd5Value());

						// Compared case-insensitively; an empty MD5 in the manifest skips this
						// check.
						if (!serverJsonObj.getMd5Value().isEmpty()
								&& !serverJsonObj.getMd5Value().toUpperCase()
										.equals(apkMd5Str.toUpperCase())) {
							L.e("The two md5 value not match,return !!!!!!!!");
							return;
						}
					}
				} catch (IOException e1) {
					L.e("calculate apk md5 error!!!!!!!!");
					return;
				}

				// Guards against installing a package with a different name or signing
				// certificates than the running app.
				if (!matchesInstalledPackage(filePath)) {
					L.e("upgrade apk package or signature not match,return !!!!!!!!");
					return;
				}

			}

			// Release notes are separated by ';'; for example "Fix A;;Add B" becomes "Fix A\nAdd
			// B\n" because empty parts are skipped.
			String[] updateInfoStrings = serverJsonObj.getUpdateInfo().trim()
					.split(";");

			if (updateInfoStrings.length == 0) {
				return;
			} else {
				stringBuilder.setLength(0);
				for (String updateInfo : updateInfoStrings) {
					if (updateInfo != null && !updateInfo.isEmpty()) {
						stringBuilder.append(updateInfo).append("\n");
					}
				}

				if (stringBuilder.length() > 0) {

					// Dismisses any earlier dialog so repeated completions never stack dialogs.
					if (updateDialog != null) {
						updateDialog.dismiss();
						updateDialog = null;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setIcon(R.drawable.logo);
					builder.setTitle(context
							.getString(R.string.software_upgrade));
					builder.setMessage(context.getString(R.string.current_version)
							+ localVersionName
							+ "\n"
							+ context.getString(R.string.latest_version)
							+ serverJsonObj.getVersionName()
							+ "\n"
							+ context.getString(R.string.latest_version_features)
							+ "\n"
							+ stringBuilder.toString()
							+ "\n"
							+ context.getString(R.string.upgrade_tips)
							+ "\n"
							+ context.getString(R.string.upgrade_or_not)
							+ "\n");
					builder.setPositiveButton(context.getString(R.string.upgrade),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									doInstall();
								}
							});
					builder.setNegativeButton(
							context.getString(R.string.not_upgrade),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).setCancelable(false);
					// Not cancelable, so the user must choose one of the two buttons.
					updateDialog = builder.create();
					updateDialog.show();
				}
			}
		}
	}

	/**
	 * Reads the signatures from the downloaded archive and from the installed package, and
	 * compares them as whole arrays, so the certificates must match in number and order.
	 */
	private boolean matchesInstalledPackage(File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		// Fails when the archive cannot be parsed or is for another package.
		if (archiveInfo == null
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// An archive without signatures is rejected rather than treated as matching.
			return archiveInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& installedInfo.signatures != null
					&& Arrays.equals(archiveInfo.signatures,
							installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载软件
	 */
	@SuppressLint({ "WorldReadableFiles" })
	public void downApk() {

		// Read on the caller's thread before the background thread starts.
		final String url = serverJsonObj.getDownloadUrl();
		L.i("upgrade download url:" + url);

		new Thread() {
			@Override
			public void run() {

				HttpConnectHelper downloadApkConnect = new HttpConnectHelper(
						url);

				HttpConnectHelper.HttpResponseResult responseResult = downloadApkConnect
						.executeHttpGet();

				try {
					if (responseResult != null) {

						HttpResponse response = responseResult
								.getHttpResponse();

						L.i("down  getResponseCode:"
								+ response.getStatusLine().getStatusCode());

						// On a non-200 status the user is told through UPGRADE_FAILED and any
						// progress dialog is closed, so no partial file is handed on.
						if (response.getStatusLine().getStatusCode() != 200) {
							if (updateHandler != null) {
								updateHandler.sendEmptyMessage(UPGRADE_FAILED);
							}

							if (AlertProgressDialog != null) {
								AlertProgressDialog.dismiss();
							}
							return;
						}
						// Content length as reported by the server entity; used only as the
						// progress denominator.
						fileSize = response.getEntity().getContentLength();
						L.i("down  fileSize:" + fileSize);
						InputStream is = response.getEntity().getContent();

						FileOutputStream fileOutputStream = null;

						if (is != null) {
							// Copies the stream in 10 KB chunks and posts a progress message after
							// each chunk.
							byte[] buf = new byte[10 * 1024];
							// readable by the package installer, writable by this app alone
							fileOutputStream = context.openFileOutput(
									LOCAL_DOWNLOAD_PACKAGE,
									Context.MODE_WORLD_READABLE);
							downLoadFileSize = 0;
							int ch = -1;
							while (true) {
								if ((ch = is.read(buf)) == -1) {
									break;
								}
								fileOutputStream.write(buf, 0, ch);
								downLoadFileSize += ch;
								Message msg = new Message();
								msg.what = 0;
								downLoadHandler.sendMessage(msg);
							}
						}

						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
							// Triggers verification and the install prompt on the handler thread.
							downLoadHandler.sendEmptyMessage(1);
						}

						if (is != null) {
							is.close();
						}

						responseResult.getHttpClient().getConnectionManager()
								.shutdown();
					}
				} catch (FileNotFoundException e) {
					L.e("file not found");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 安装软件
	 * 
	 */
	@SuppressLint("InlinedApi")
	public void doInstall() {

		L.w("=====apk do install");

		if (AlertProgressDialog != null) {
			AlertProgressDialog.dismiss();
		}

		File filePath = new File(context.getFilesDir().getPath() + "/"
				+ LOCAL_DOWNLOAD_PACKAGE);

		// Points the installer at the file in the app's files directory, which is readable through
		// the mode used when it was written.
		Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");

		intent.setDataAndType(Uri.fromFile(filePath),
				"application/vnd.android.package-archive");
		intent.putExtra("com.android.packageinstaller.salientInstall", true);

		context.startActivity(intent);

	}

	public void cancelCheckUpgrade() {

		// Stops a pending check without posting UPGRADE_CHECK, so no download is started
		// afterwards.
		if (checkServerThread != null) {
			checkServerThread.interrupt();
			checkServerThread = null;
		}

		if (networkConnectTimer != null) {
			networkConnectTimer.cancel();
			networkConnectTimer = null;
		}
	}

	/**
	 * Fetches the manifest, a JSON array of UpgradeJsonObj, and keeps the entry for this app's
	 * package.
	 */
	class CheckServerThread extends Thread {

		private String serverUrl;

		/**
		 * Written on this thread and read by the watchdog Timer thread to decide whether the
		 * request has timed out.
		 */
		private boolean connectTag = false;

		public HttpConnectHelper getCheckServerVerConnect() {
			return checkServerVerConnect;
		}

		private HttpConnectHelper checkServerVerConnect;

		public CheckServerThread(String url) {
			this.serverUrl = url;
		}

		public boolean isConnectTag() {
			return connectTag;
		}

		@Override
		public void run() {
			// Builds the manifest URL as the server base plus UPDATE_JSON, so the base must end
			// with a separator.
			stringBuilder.setLength(0);
			stringBuilder.append(serverUrl).append(UPDATE_JSON);

			try {

				L.w("=====url:" + stringBuilder.toString());
				checkServerVerConnect = new HttpConnectHelper(
						stringBuilder.toString());
				HttpConnectHelper.HttpResponseResult httpResponseResult = checkServerVerConnect
						.executeHttpGet();

				// If the watchdog has already interrupted this thread, it posts UPGRADE_CHECK here
				// as well.
				if (!isInterrupted() && httpResponseResult != null) {

					connectTag = true;

					HttpResponse httpResponse = httpResponseResult
							.getHttpResponse();

					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						stringBuilder.setLength(0);

						InputStream inputStream = httpResponse.getEntity()
								.getContent();

						InputStreamReader isr = null;
						try {
							isr = new InputStreamReader(inputStream, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Gson gson = new GsonBuilder().setPrettyPrinting()
								.create();
						List<UpgradeJsonObj> upgradeJsonObjList = gson
								.fromJson(
										isr,
										new TypeToken<List<UpgradeJsonObj>>() {
										}.getType());
						// The first entry whose package name equals this app's wins; if none
						// matches, serverJsonObj keeps its previous value.
						for (UpgradeJsonObj upgradeJsonObj : upgradeJsonObjList) {

							L.i("=====upgradePackageName:"
									+ upgradeJsonObj.getPackageName());

							if (context.getPackageName().equals(
									upgradeJsonObj.getPackageName())) {
								serverJsonObj = upgradeJsonObj;
								break;
							}
						}
						inputStream.close();
						httpResponseResult.getHttpClient()
								.getConnectionManager().shutdown();
						// Posted on every completed response, whether or not an entry matched, so
						// versionCompare decides the outcome.
						updateHandler.sendEmptyMessage(UPGRADE_CHECK);
					} else {

						L.d("=====未检测到升级,返回码："
								+ httpResponse.getStatusLine().getStatusCode());

						updateHandler.sendEmptyMessage(UPGRADE_CHECK);
					}
				} else {
					updateHandler.sendEmptyMessage(UPGRADE_CHECK);
					L.e("=====getServerVer HttpResponseResult is null");
				}
			} catch (InterruptedIOException e) {
				// Raised when the watchdog aborts the request; no message is posted here because
				// the watchdog already posted UPGRADE_CHECK.
				L.e("=====checkServerThread url:" + serverUrl
						+ " has been stopped");
			} catch (Exception e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(UPGRADE_CHECK);
			}

		}

	}

}
