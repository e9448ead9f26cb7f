/*
 * The main screen of a radio player. It shows an expandable list of channel groups, the back, play
 * and forward buttons, a search button and a status line, and it drives IjkPlayerService by
 * sending numbered commands through startService. Download results come back as messages on
 * uiHandler, and each one rebuilds the list through DataManager: initDataThread, then
 * INIT_ADAPTER, then refreshList. The first rebuild starts the first non-empty group. Playback
 * state is shared through the static IjkPlayerService.is_playing flag. A one-second idle
 * countdown, which most touches and key presses reset, opens the screen-saver activity when it
 * runs out.
 */
package com.dratatix.YuHeRadio.play;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;
import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.YuHeRadio.download.RadioClassManager;
import com.dratatix.YuHeRadio.download.RadioInfoManager;
import com.dratatix.YuHeRadio.download.RadioManager;
import com.dratatix.ad.MogoAD;
import com.dratatix.ad.MotionADClick;
import com.dratatix.path.SelectPath;
import com.dratatix.screenSaver.RadiosCreenSaver;
import com.dratatix.screenSaver.ScreenSaver;
import com.dratatix.upgrade.UpdateApp;
import com.dratatix.utils.Constants;
import com.dratatix.utils.DataManager;
import com.dratatix.utils.FavouritePopWindowUtils;
import com.dratatix.utils.L;
import com.dratatix.utils.MenuUtils;
import com.dratatix.utils.RadioSearch;
import com.dratatix.utils.Tools;
import com.dratatix.utils.uiAction;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Handles clicks on the four buttons itself in onClick, while the list's listeners are anonymous
 * classes set up in initListener.
 */
public class YuHeRadioMain extends BaseActivity implements View.OnClickListener{
	private Button buttonBackup, buttonPlayOrPause, buttonForward,
			buttonSearch;
	/**
	 * Null until the first INIT_ADAPTER message, then kept and updated in place; the DPAD_LEFT and
	 * update_display paths check it before expanding a group.
	 */
	private ExpandableListAdapter adapter;
	public ExpandableListView expandableListViewMenu = null;
	private AdsMogoLayout adsMogoLayout;
	/**
	 * Holds the last command intent sent to the player service, or null if no command has been
	 * sent yet; onDestroy uses it to decide whether to stop the service.
	 */
	private Intent localIntent;
	/** 广告浏览 **/
	private LinearLayout recommendAppView;
	/** 是否首次进入 **/
	private boolean firstRun = true;
	private AudioManager audioManager;
	/** 当前组选中序号 **/
	private int groupPosition = -1;
	/** 当前组选中子序号 **/
	private int childPosition = -1;
	/** 监听广播 **/
	private IntentFilter mFilter = null;
	/** 是否执行过首次播放 **/
	private boolean hasPlaying = false;
	private TextView editTextDisplay;
	
	/** 初始化适配器 **/
	private final static int INIT_ADAPTER = 6000;
	
	/**
	 * Created in the constructor so that it exists before onCreate; it is initialised with this
	 * activity later in onCreate, once the views are inflated.
	 */
	private RadioSearch mRadioSearch;
	
	/**
	 * Starts true so that a connected state reported when the receiver is registered does not call
	 * toPlay; only a change from no network back to network resumes playback.
	 */
	private boolean lastNetworkState = true;
	/** 屏保时间 **/
	private int screenDelay = Constants.SCREEN_SAVER_DELAY;
	/**
	 * Counts the idle seconds down, starting from screenDelay; onCreate overwrites both values
	 * with the kept setting.
	 */
	private int timeCount = screenDelay;
	/** 屏保窗口 **/
	public static RadiosCreenSaver radiosCreenSaver;
	
	public YuHeRadioMain() {
		mRadioSearch = new RadioSearch();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("onCreate");
		setContentView(R.layout.activity_yuhe_broadcast_main);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// the screen-saver time kept by the menu (setTimeView), read as it reads it
		int keptDelay = Tools.toInt(getSharedPreferences(Constants.SCREEN_SAVER_NAME, Context.MODE_PRIVATE).getString(Constants.SCREEN_SAVER_KEY, ""));
		// A kept value of 0 is accepted and turns the countdown off, because every place that
		// schedules SCREEN_SAVER_COUNTDOWN requires screenDelay > 0; only a negative value falls
		// back to the default.
		screenDelay = timeCount = keptDelay >= 0 ? keptDelay : Constants.SCREEN_SAVER_DELAY;
		// initUI must run before initListener and initState, because both use the buttons and the
		// list that initUI looks up.
		initUI();
		L.w("=====before set adapter");
		initDataThread();
		L.w("=====after set adapter");
		registerHomeKeyReceiver();//注册HomeReceiver
		initListener();
		initState();
		upgradeListData();
		umengConfig();
		mRadioSearch.init(this);

		// The static saver must exist before the countdown first reaches zero, because djsToZb
		// reads its show list; it is created here, ahead of the countdown that onResume starts.
		radiosCreenSaver = new RadiosCreenSaver(this);
		radiosCreenSaver.downloadXml();
		
		expandableListViewMenu.requestFocus();
		// GET_SELECT_PATH fetches path data on a worker thread and only then posts INITAD. This way
		// initAD reads SelectPath.isCloseAd after the data is loaded.
		uiHandler.sendEmptyMessage(uiAction.GET_SELECT_PATH);
	}
	
	/**
	 * 初始化适配器
	 */
	private void initDataThread(){
		L.w("=====initDataThread");
		// Every caller runs on the main thread, so runOnUiThread runs this body at once, while
		// INIT_ADAPTER is queued; refreshList therefore runs after the current callback returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DataManager.initListData();
				uiHandler.sendEmptyMessage(INIT_ADAPTER);
			}
		});
	}

	/**
	 * 友盟统计
	 */
	void umengConfig() {
		// 友盟统计
		MobclickAgent.setSessionContinueMillis(30000L);
		MobclickAgent.updateOnlineConfig(this);
	}

	/**
	 * 友盟升级
	 */
	void appUpdateConfig() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 shows Umeng's own update dialog. Statuses 1 and 3 fall back to
				// checkAppUpgrade. Any other status does nothing.
				switch (updateStatus) {
				case 0: // has update
					L.w("Umeng update !!!");
					UmengUpdateAgent.showUpdateDialog(YuHeRadioMain.this, updateInfo);
					// Instrumentation's synchronous key sending cannot run on the main thread, so
					// a separate thread injects two DPAD_DOWN presses into the window that has
					// focus after the dialog is shown.
					new Thread() {
						@Override
						public void run() {
							try {
								Instrumentation inst = new Instrumentation();
								inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN);
								inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case 1:
				case 3:
					L.w("Json update");
					checkAppUpgrade();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		expandableListViewMenu = (ExpandableListView) findViewById(R.id.expandable_list_view_menu);
		buttonBackup = (Button) findViewById(R.id.button_backup);
		buttonPlayOrPause = (Button) findViewById(R.id.button_play_or_stop);
		buttonForward = (Button) findViewById(R.id.button_forward);
		buttonSearch = (Button) findViewById(R.id.button_search);
		editTextDisplay = (TextView) findViewById(R.id.edittext_display);
	}

	/**
	 * 初始化芒果广告
	 */
	private void initAD() {
		recommendAppView = (LinearLayout) findViewById(R.id.show_recommend_app);
		
		// When isCloseAd is true, the layout is built with an empty id instead of
		// Constants.mogoID.
		if(SelectPath.isCloseAd(this)){
			adsMogoLayout = new AdsMogoLayout(this,"");
		}else{
			adsMogoLayout = new AdsMogoLayout(this,Constants.mogoID);
		}
		adsMogoLayout.setAdsMogoListener(MogoAD.adlistener);
		recommendAppView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new MotionADClick(recommendAppView, true, false, 4).start();
			}
		});
		recommendAppView.addView(adsMogoLayout);
	}

	/**
	 * 初始化事件监听
	 */
	private void initListener() {
		// Resets the idle countdown on every press and returns false, so the list still scrolls
		// and clicks as usual.
		expandableListViewMenu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int act = event.getAction();
				if (act == MotionEvent.ACTION_DOWN) {
					timeCount = screenDelay;
					view.requestFocusFromTouch();
					if (expandableListViewMenu.getSelectedView() != null)
						expandableListViewMenu.getSelectedView().requestFocus();
				}
				return false;
			}
		});

		// 频道点击事件
		expandableListViewMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning false leaves the list's default child-click handling in place after
				// the position is stored and PLAY is sent.
				timeCount = screenDelay;
				DataManager.setPosition(groupPosition, childPosition);
				toPlay();
				return false;
			}
		});
		// 频道长按收藏、取消收藏
		expandableListViewMenu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

				if (view != null) {
					// The row's position comes from view tags stored under R.string keys. A row
					// without a child tag keeps childPos at -1 and opens no favourite window.
					int childPos = -1;
					Object tag = view.getTag(R.string.child_positon);
					if (tag != null)
						childPos = (Integer) tag;
					else
						L.e("getTag error");

					tag = view.getTag(R.string.group_position);
					if (childPos != -1) {
						if (tag != null) {
							int groupPos = (Integer) tag;
							FavouritePopWindowUtils.showWindow(YuHeRadioMain.this, view, uiHandler, groupPos, childPos);
						} else
							L.e("getTag error");
					}
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		// 记录当前选中的组和频道序号
		expandableListViewMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// These tags feed DPAD_LEFT. If a row has no child tag, childPosition keeps its
				// earlier value while groupPosition is still updated.
				if (view != null) {
					Object tag = view.getTag(R.string.child_positon);
					if (tag != null)
						childPosition = (Integer) tag;
					else
						L.e("getTag error");

					tag = view.getTag(R.string.group_position);
					if (tag != null)
						groupPosition = (Integer) tag;
					else
						L.e("getTag error");

					L.e("groupPosition=" + groupPosition + " childPosition=" + childPosition);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				groupPosition = -1;
				childPosition = -1;
			}

		});
		// 组点击事件
		expandableListViewMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				L.i("onGroupClick : position = " + groupPosition);
				expandableListViewMenu.requestFocusFromTouch();
				// Toggles the group here and returns true, so the list's own toggle does not run
				// as well and undo it.
				boolean isExpanded = parent.isGroupExpanded(groupPosition);
				if (isExpanded)
					parent.collapseGroup(groupPosition);
				else
					parent.expandGroup(groupPosition);
				return true;
			}
		});

		expandableListViewMenu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					timeCount = screenDelay;
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP: {// 上
						// smoothScrollBy takes a distance in pixels and a duration, and the
						// duration here is 0.
						expandableListViewMenu.smoothScrollBy(-20, 0);
						break;
					}
					case KeyEvent.KEYCODE_DPAD_DOWN: {
						expandableListViewMenu.smoothScrollBy(20, 0);
						break;
					}
					case KeyEvent.KEYCODE_DPAD_LEFT: {// 左
						// DPAD_LEFT toggles the group last recorded by the selection listener: it
						// collapses an open group and keeps its row selected, or it opens a closed
						// one.
						boolean isExpanded = expandableListViewMenu.isGroupExpanded(groupPosition);
						if (isExpanded) {
							L.e("groupPosition=" + groupPosition + " childPosition=" + childPosition);
							expandableListViewMenu.collapseGroup(groupPosition);
							expandableListViewMenu.setSelectedGroup(groupPosition);

							int top = 0;
							if (expandableListViewMenu.getSelectedView() != null) {
								top = expandableListViewMenu.getSelectedView().getTop();
							}
							L.w("top:" + top);
							// The collapsed row is placed 4 px above its old top, but never above
							// the list's top. For example, a top of 50 gives an offset of 46,
							// while a top of 2 is raised to 4 and gives an offset of 0.
							if (top - 4 < 0)
								top = 4;
							expandableListViewMenu.setSelectionFromTop(expandableListViewMenu.getSelectedItemPosition(), top - 4);
						} else {
							// Expands only when an adapter is attached and groupPosition is below
							// the group count.
							if (expandableListViewMenu.getExpandableListAdapter() != null && adapter != null && adapter.getGroupCount() > 0 &&  adapter.getGroupCount() > groupPosition) {
								try {
									expandableListViewMenu.expandGroup(groupPosition);
								} catch (Exception e) {
									L.e(e.getMessage());
								}
							}
						}
						break;
					}
					// F3 and F4 scroll by 40 px, twice the D-pad step.
					case KeyEvent.KEYCODE_F3:
						expandableListViewMenu.smoothScrollBy(-40, 0);
						break;
					case KeyEvent.KEYCODE_F4:
						expandableListViewMenu.smoothScrollBy(40, 0);
						break;
					}
				}
				// Returning false lets the list handle the key too, so these scrolls add to its
				// own movement. F3 and F4 scroll twice the D-pad step.
				return false;
			}
		});

		buttonBackup.setOnClickListener(this);
		buttonPlayOrPause.setOnClickListener(this);
		buttonForward.setOnClickListener(this);
		buttonSearch.setOnClickListener(this);
		buttonSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Black text shows focus on the search button. Gaining focus also resets the idle
				// countdown.
				if (hasFocus) {
					buttonSearch.setTextColor(Color.BLACK);
					timeCount = screenDelay;
				} else
					buttonSearch.setTextColor(Color.WHITE);
			}
		});
	}

	/**
	 * 更新列表数据
	 */
	private void refreshList() {
		// The first call creates the adapter and attaches it. Later calls pass the new lists to
		// updateData, so the list keeps the same adapter object.
		if (adapter == null) {
			adapter = new ExpandableListAdapter(getApplicationContext(), expandableListViewMenu, DataManager.getGroups(), DataManager.getChildren());
			expandableListViewMenu.setAdapter(adapter);
		} else
			adapter.updateData(DataManager.getGroups(), DataManager.getChildren());
	}

	/**
	 * 初始化状态
	 */
	private void initState() {
		// Reads the static playing flag, so a recreated activity shows the current playback state.
		buttonPlayOrPause.setBackgroundResource(IjkPlayerService.is_playing ? R.drawable.selector_stop : R.drawable.selector_play);
		if (IjkPlayerService.is_playing)
			updatePlayControlText(getString(R.string.display_playing) + DataManager.getCurChannelName());
		else
			updatePlayControlText(getString(R.string.display_stoped));
	}

	/**
	 * 升级检测
	 */
	private void checkAppUpgrade() {
		L.d("=====checkAppUpgrade");
		new UpdateApp(this).checkVersion();
	}

	/**
	 * True while the activity is resumed. djsToZb sets it to false just before opening the screen
	 * saver, so that onPause skips showHomeDialog in that case.
	 */
	private boolean show;

	@Override
	protected void onResume() {
		show = true;
		L.e("onResume");
		MobclickAgent.onResume(this);
		if (firstRun) {
			expandableListViewMenu.setFocusable(true);
			expandableListViewMenu.requestFocus();
			firstRun = false;
		}
		// Queued with no delay rather than run inline. On each resume, the class data is read
		// again from RadioManager after onResume returns.
		uiHandler.sendEmptyMessageDelayed(uiAction.GET_RADIO_CLASS, 0);

		// 添加 观察者见听
		mFilter = new IntentFilter();
		mFilter.addAction(Constants.UPDATA_RECENT_LISTEN);
		mFilter.addAction("com.dratatix.YuHeBroadcast.update_display");
		mFilter.addAction("com.dratatix.YuHeRadio_IjkPlaySevice");

		// Both receivers are unregistered in onPause, so broadcasts reach this screen only while
		// it is in front.
		registerReceiver(mReceiver, mFilter);
		
		/** 监听网络变化 **/
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, netFilter);
		
		// Drops a pending OTHER_INIT so repeated resumes within 10 seconds schedule the update check
		// and AdManager.Init only once.
		if (uiHandler.hasMessages(uiAction.OTHER_INIT)) {
			// Removing a pending OTHER_INIT means that repeated resumes within ten seconds run the
			// update check and AdManager.Init only once.
			uiHandler.removeMessages(uiAction.OTHER_INIT);
		}
		uiHandler.sendEmptyMessageDelayed(uiAction.OTHER_INIT, 10000L);
		
		/** 无操作30秒后，进入屏保画面 **/
		timeCount = screenDelay;
		if (screenDelay > 0) {
			uiHandler.sendEmptyMessageDelayed(uiAction.SCREEN_SAVER_COUNTDOWN, 1000);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (show) {
			showHomeDialog();
		}
		// Stops the idle countdown while the screen is in the background; onResume starts it
		// again.
		uiHandler.removeMessages(uiAction.SCREEN_SAVER_COUNTDOWN);
		unregisterReceiver(mReceiver);
		unregisterReceiver(netReceiver);
		L.e("onPause");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		L.e("onDestroy");
		// System.exit ends the process here, so the unregister call below runs only when playback
		// is on or no service command was ever sent.
		if (!IjkPlayerService.is_playing && localIntent != null) {
			L.e("System.exit(0)");
			stopService(localIntent);
			System.exit(0);
		}
		// The Home-key receiver lives from onCreate to onDestroy, unlike the two receivers that
		// are tied to resume and pause.
		unregisterReceiver(homeKeyBroadcastReceiver);//注销HomeReceiver
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Sends STOP to the player service before the activity finishes and the process ends.
		toStop();
		super.finish();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.i("onKeyDown======>>>>>>> keyCode=" + keyCode);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			timeCount = screenDelay;
			switch (keyCode) {
			/** 按下返回键隐藏搜索窗口或结束程序 **/
			case KeyEvent.KEYCODE_BACK: {
				// Back closes an open search panel first. Otherwise it shows the exit dialog; both
				// cases return true, so the default back handling never runs.
				if (mRadioSearch.SearchLinearLayout != null && (mRadioSearch.SearchLinearLayout.getVisibility() == View.VISIBLE)) {
					expandableListViewMenu.setVisibility(View.VISIBLE);
					mRadioSearch.SearchLinearLayout.setVisibility(View.GONE);
					return true;
				} else {
					HomeKeyBroadcastReceiver.showExitDialog(YuHeRadioMain.this);
					return true;
				}
			}

			case KeyEvent.KEYCODE_MENU:
				MenuUtils.showMenuList(this);
				return true;
			case KeyEvent.KEYCODE_1:
				// The 1 key only writes out the current DataManager positions and the link count,
				// then falls through to the default handling.
				L.i("-------------------classPosition=" + DataManager.classPosition + "\n channelPosition=" + DataManager.channelPosition + "\n allChannelPosition=" + DataManager.allChannelPosition + "\n linkPosition=" + DataManager.linkPosition + "\n linkSize=" + DataManager.getCurChannel().getLinks().size());
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				// At volume 0 the music stream is unmuted before the adjustment. FLAG_SHOW_UI
				// shows the system volume panel, and returning true keeps the default handling
				// from adjusting again.
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_backup:
			backUp();
			break;
		case R.id.button_play_or_stop:
			// Toggles on the static flag: STOP is sent while playing, and PLAY otherwise.
			playOrStop(IjkPlayerService.is_playing ? false : true);
			break;
		case R.id.button_forward:
			forWard();
			break;
			/** 搜索窗口显示时隐藏，否则打开搜索 **/
		case R.id.button_search:
			timeCount = screenDelay;
			if (mRadioSearch.SearchLinearLayout != null && (mRadioSearch.SearchLinearLayout.getVisibility() == View.VISIBLE)) {
				
				expandableListViewMenu.setVisibility(View.VISIBLE);
				mRadioSearch.SearchLinearLayout.setVisibility(View.GONE);
			} else {
				
				mRadioSearch.Radio_Search(YuHeRadioMain.this);
			}
			
			break;
		}
	}

	/**
	 * 在搜索页面，touch方式隐藏窗口
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRadioSearch.SearchLinearLayout != null && (mRadioSearch.SearchLinearLayout.getVisibility() == View.VISIBLE)) {
			expandableListViewMenu.setVisibility(View.VISIBLE);
			mRadioSearch.SearchLinearLayout.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * 第一次播放
	 */
	public void firstPlay() {
		if (DataManager.list == null || DataManager.list.size() <= 0) {
			return;
		}
		RadioClassBean radioClassBean = null;
		for (int i = 0; i < DataManager.list.size(); i++) {
			radioClassBean = DataManager.list.get(i);
			if (radioClassBean != null && radioClassBean.getChannels() != null && radioClassBean.getChannels().size() > 0) {
				groupPosition = i;
				childPosition = 0;
				DataManager.setPosition(groupPosition, childPosition);
				expandableListViewMenu.expandGroup(i);
				expandableListViewMenu.setSelectedChild(i, 0, true);
				toPlay();
				break;
			}
		}
	}

	/**
	 * 升级数据
	 */
	private void upgradeListData() {
		// Passes uiHandler so that results come back as messages. The UPRADIOINFO and UPRADIO
		// cases then go on to checkRadioInfoVer and downloadRadioClassXml.
		RadioInfoManager.downRadioInfoFile(this, uiHandler);
	}

	/************* 按钮状态[播放、暂停]切换操作 ****************/
	private void playOrStop(boolean isPlay) {
		if (isPlay)
			toPlay();
		else
			toStop();
	}

	/**
	 * One tick of the idle countdown. With screenDelay 30, timeCount goes 29, 28, and so on, and
	 * first drops below zero on the 31st tick, about 31 s after the last reset. The saver opens
	 * then only if its show list has at least two entries; otherwise the tick just returns.
	 */
	private void djsToZb() {
		timeCount--;
		Log.i("test", "num========:" + timeCount);
		if (timeCount < 0) {
			uiHandler.removeMessages(uiAction.SCREEN_SAVER_COUNTDOWN);
			if (radiosCreenSaver.getShowList().size() < 2) {
				return;
			} else {
				show = false;
				Intent intent = new Intent();
				intent.setClass(YuHeRadioMain.this, ScreenSaver.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	// 设置起屏时间
	public void setScreenDelay(int screenDelay) {
		this.screenDelay = screenDelay;
	}

	/**
	 * Restarts the countdown with a single pending tick. With a delay of 0 or less it does
	 * nothing, and any tick already queued stops itself in the handler.
	 */
	public void startTime() {
		if (screenDelay > 0) {
			uiHandler.removeMessages(uiAction.SCREEN_SAVER_COUNTDOWN);
			uiHandler.sendEmptyMessageDelayed(uiAction.SCREEN_SAVER_COUNTDOWN, 1000);
			timeCount = screenDelay;
		}
	}

	/**
	 * 后退
	 */
	private void backUp() {
		timeCount = screenDelay;
		// Sets the flag and the stop icon before sending PREV, so the buttons show playing without
		// waiting for the service.
		IjkPlayerService.is_playing = true;
		buttonPlayOrPause.setBackgroundResource(R.drawable.selector_stop);
		buttonPlayOrPause.invalidate();
		doPlayerCmd(IjkPlayerService.PREV);
	}

	/**
	 * 前进
	 */
	private void forWard() {
		timeCount = screenDelay;
		IjkPlayerService.is_playing = true;
		buttonPlayOrPause.setBackgroundResource(R.drawable.selector_stop);
		buttonPlayOrPause.invalidate();
		doPlayerCmd(IjkPlayerService.NEXT);
	}

	/**
	 * 播放
	 */
	public void toPlay() {
		timeCount = screenDelay;
		// The button switches to the stop icon, so the next click on it sends STOP.
		buttonPlayOrPause.setBackgroundResource(R.drawable.selector_stop);
		buttonPlayOrPause.invalidate();
		IjkPlayerService.is_playing = true;
		doPlayerCmd(IjkPlayerService.PLAY);
	}

	/**
	 * 暂停
	 */
	private void toStop() {
		timeCount = screenDelay;
		IjkPlayerService.is_playing = false;
		buttonPlayOrPause.setBackgroundResource(R.drawable.selector_play);
		buttonPlayOrPause.invalidate();
		doPlayerCmd(IjkPlayerService.STOP);
		// Writes the stopped text directly, without the favourite tips that updatePlayControlText
		// adds.
		editTextDisplay.setTextColor(Color.BLACK);
		editTextDisplay.setText(getString(R.string.display_stoped));
	}

	/**
	 * 控制播放器启动和停止
	 * 
	 * @param cmd
	 */
	private void doPlayerCmd(int cmd) {
		// Each command goes in a fresh intent with a "cmd" extra, delivered through startService.
		// The last one is kept so that onDestroy can stop the service.
		localIntent = new Intent(YuHeRadioMain.this, IjkPlayerService.class);
		localIntent.putExtra("cmd", cmd);
		startService(localIntent);
	}

	void updatePlayControlText(String textStr) {
		editTextDisplay.setTextColor(Color.BLACK);
		// Three spaces separate the status text from the favourite tips.
		editTextDisplay.setText(textStr + "   " + getString(R.string.favourite_tips));
	}

	private final int SHOWBUTTON = 6001;
	/**
	 * Runs on the main looper, so the worker thread in case GET_SELECT_PATH can post to it and every
	 * case touches views on the UI thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case uiAction.UPRADIOINFO:
				L.e("Radioinfo.xml download success!!!");
				// Once the radio info file has arrived, its version is checked, passing this same
				// handler.
				RadioInfoManager.checkRadioInfoVer(YuHeRadioMain.this, uiHandler);
				break;
			case uiAction.UPRADIO:
				L.e("Radio.xml download success!!!");
				RadioClassManager.downloadRadioClassXml(YuHeRadioMain.this, uiHandler);
				break;
			case uiAction.GET_RADIO_CLASS:
				L.e("RadioClass.xml parse success!!!");
				// Class info read from RadioManager replaces the DataManager data, and the list is
				// then rebuilt.
				DataManager.updateData(RadioManager.getAllClassInfo(YuHeRadioMain.this, "1"));
				initDataThread();
				break;
			case uiAction.UPDATELIST:
				initDataThread();
				break;
			case INIT_ADAPTER:
				refreshList();
				// Only the first adapter build starts playback. Later rebuilds, such as after a
				// recent-list update, leave the current channel alone.
				if (!hasPlaying) {
					hasPlaying = true;
					firstPlay();
				}
				break;
			case uiAction.OTHER_INIT:
				appUpdateConfig();
				AdManager.Init(YuHeRadioMain.this);
				break;
			case uiAction.INITAD:// 初始化广告
				initAD();
				break;
			case uiAction.GET_SELECT_PATH:
				new Thread() {
					@Override
					public void run() {
						super.run();
						Log.e("", "SelectPath.GetPathData");
						SelectPath.GetPathData();
						uiHandler.sendEmptyMessage(uiAction.INITAD);
					}
				}.start();
				break;
			case uiAction.SCREEN_SAVER_COUNTDOWN:
				// Removing the message before rescheduling keeps at most one tick pending, even
				// when startTime or onResume has also queued one.
				uiHandler.removeMessages(uiAction.SCREEN_SAVER_COUNTDOWN);
				// While the menu is showing, the tick is not rescheduled, so the countdown stays
				// stopped until startTime or onResume starts it again.
				if (screenDelay > 0 && !MenuUtils.isShowing()) {
					djsToZb();
					if (timeCount >= 0) {
						uiHandler.sendEmptyMessageDelayed(uiAction.SCREEN_SAVER_COUNTDOWN, 1000);
					} else {
						// After the count runs out, it is reset but not rescheduled; the next
						// start comes from startTime or onResume.
						timeCount = screenDelay;
					}
				}
				break;
				/**  滑动列表 **/
			case uiAction.LISTVIEWMOVEY:
				// arg1 carries the scroll distance in pixels.
				expandableListViewMenu.smoothScrollBy(msg.arg1, 0);
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 更新最近收听列表
			if (action.equals(Constants.UPDATA_RECENT_LISTEN)) {
				L.e("update recent listen list !!!");
				initDataThread();
				// The list is rebuilt, and 10 ms later it scrolls up 40 px.
				Message msg = uiHandler.obtainMessage(uiAction.LISTVIEWMOVEY);
				msg.arg1 = -40;
				uiHandler.sendMessageDelayed(msg, 10);
			}
			// 正在播放...
			else if (action.equals("com.dratatix.YuHeBroadcast.update_display")) {
				updatePlayControlText(getString(R.string.display_playing) + DataManager.getCurChannelName());
				// Only when the playing position differs from the last recorded selection is that
				// group expanded, after checking that it is below the group count.
				if (groupPosition != DataManager.classPosition || childPosition != DataManager.channelPosition) {

					groupPosition = DataManager.classPosition;
					childPosition = DataManager.channelPosition;

					if (!expandableListViewMenu.isGroupExpanded(groupPosition) && adapter != null && adapter.getGroupCount() > 0 && (adapter.getGroupCount() > groupPosition))
						expandableListViewMenu.expandGroup(groupPosition);
				}
			} 
			// 播放失败
			else if (action.equals("com.dratatix.YuHeRadio_IjkPlaySevice")) {
				L.e("=====play error");
				ConnectivityManager netManager = (ConnectivityManager) YuHeRadioMain.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = netManager.getActiveNetworkInfo();
				//若有网络
				if (info != null) {
					//若有选中项
					if (expandableListViewMenu.getSelectedView() != null) {
						expandableListViewMenu.getSelectedView().getTop();
					}
					// With a network present, a play error skips to the next channel through
					// forWard.
					forWard();
					//若无网络
				} else {
					// With no network, the status line shows the channel name and the error text
					// in dark grey instead of the usual black.
					editTextDisplay.setTextColor(Color.DKGRAY);
					editTextDisplay.setText(DataManager.getCurChannelName() + getString(R.string.play_erroe));
				}
			}
		}
	};
	
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager netManager = (ConnectivityManager) YuHeRadioMain.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = netManager.getActiveNetworkInfo();
				if (info != null) {
					// Resumes playback only on a change from no network back to network.
					if (!lastNetworkState) {
						toPlay();
					}
					lastNetworkState = true;
				} else {
					// Losing the network records the state, shows a toast and stops playback; the
					// next connected broadcast calls toPlay again.
					lastNetworkState = false;
					Toast.makeText(context, R.string.netinfo, Toast.LENGTH_SHORT).show();
					toStop();
				}
			}
		}
	};
	/**
	 * 监听Home键的广播接收器
	 * */
	HomeKeyBroadcastReceiver homeKeyBroadcastReceiver;

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts when the Home key is
	 * pressed, among other cases. It is registered once in onCreate and unregistered in onDestroy.
	 */
	void registerHomeKeyReceiver() {
		homeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyBroadcastReceiver, intentFilter);
	}

}
