/*
 * Hosts the app's main web page in an X5 WebView and links it to native features: printing, push
 * tags, sound, notifications, QR scanning, file picking, the clipboard, and a second WebView for
 * payment pages. onCreate wires things in a fixed order: first views, then the static handler,
 * then the two WebViews whose callbacks post to that handler, then broadcast receivers and CPU and
 * Wi-Fi locks. Page JavaScript calls into the nested bridge class registered as lingdian. Native
 * code answers by loading javascript: URLs that call appback functions on the main page. The
 * static webView, handler, printer and orderId let static helpers reach this activity from other
 * classes, and onDestroy nulls handler.
 */
package com.velvefen.customer.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.velvefen.customer.R;
import com.velvefen.customer.app.MyApplication;
import com.velvefen.customer.btprint.BlueToothPrintManagerThread;
import com.velvefen.customer.btprint.LingDianPrint;
import com.velvefen.customer.jpush.MyReceiver;
import com.velvefen.customer.jpush.TagAliasOperatorHelper;
import com.velvefen.customer.model.LogEvent;
import com.velvefen.customer.receivers.BatteryReceiver;
import com.velvefen.customer.services.Notifiservice;
import com.velvefen.customer.utils.CommonUtils;
import com.velvefen.customer.utils.Global;
import com.velvefen.customer.utils.HttpGetUtils;
import com.velvefen.customer.utils.ImageDownloadHelper;
import com.velvefen.customer.utils.SharedPreferenceUtil;
import com.velvefen.customer.wxapi.Login_weixin;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.zbar.lib.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.litepal.LitePal;

/**
 * 主活动
 * 
 */
public class MainActivity extends AppCompatActivity {
	private static final String TAG = "WebviewScene";

	/* ---进度条变量--- */
	static final int LOAD_ING = 99;
	static final int LOAD_COMPLETE = 100;
	/**
	 * Posted by the main view's onReceivedError on the first failure. The handler then either
	 * shows the no-network hint or reloads the http index page.
	 */
	static final int LOAD_ERROR = 101;
	static final int LOAD_REWORK = 102;
	/* ---/进度条变量--- */

	private Context mContext;

	/**
	 * Static so the static callbacks below (printCallBack, callBackJs, getCode, getBackExtra) can
	 * inject JavaScript. They assume onCreate has assigned it and onDestroy has not yet destroyed
	 * it.
	 */
	public static WebView webView; // webview空间

	/**
	 * One handler shared by the network receiver, the bridge methods and the WebView callbacks.
	 * registerHandler creates it and onDestroy sets it to null, so getHandler returns null outside
	 * that window.
	 */
	private static Handler handler = null;

	/**
	 * Second WebView that loads only the payment URLs the page passes through weixinPay. Its
	 * client handles the payment redirects.
	 */
	public WebView wvPay; // webview控件
	private Login_weixin mLogin_weixin;

	public static Handler getHandler() {
		return handler;
	}

	/**
	 * Static so printText(String, String, int) can print from the static order fetches. Created in
	 * initView and uninitialised in onDestroy.
	 */
	private static LingDianPrint mLingDianPrint;// 打印控制
	private ClipboardManager cmb;

	private Dialog mdialog; // 进度条对话框
	private BatteryReceiver mBatteryReceiver; // 电池电量广播接收器
	/**
	 * Partial wake lock created without reference counting, so the single release in onDestroy
	 * frees it.
	 */
	private PowerManager.WakeLock wakeLock = null;// 唤醒锁（保持CPU运算）
	/**
	 * Acquired only if Wi-Fi was available when acquireWifiLock ran.
	 */
	private WifiManager.WifiLock wifiLock = null;// WIFI锁（保持WIFI在线）

	private static final String netAction = "android.net.conn.CONNECTIVITY_CHANGE";
	private NetChangeReceiver netChangeReceiver = null; // 网络监听接收器
	/**
	 * Written by NetChangeReceiver on connectivity broadcasts and read on each resource request of
	 * the main view, which posts the no-network message while it is false.
	 */
	private boolean haveNet = true; // 是否有网络
	/**
	 * Time in ms of the last no-network check that passed the three-second throttle in
	 * notNetworkHint.
	 */
	private long hintNotNetworkTime = 0; // 提示无网络的上次时间
	/**
	 * Time in ms of the last hint forced by the ten-minute rule, which shows the hint even while
	 * the app is in the background.
	 */
	private long hintBGNotNetworkTime = 0; // 提示后台无网络的上次时间

	private SoundPool soundPool = null;
	/**
	 * Id of the stream now playing, kept so a new play or a stop message can stop it first.
	 */
	private int streamId = 0;
	/**
	 * Id of the notify sound loaded in registerHandler and replayed by message 2007.
	 */
	private int soundId = 0;

	/**
	 * 网络变化广播接收器
	 * 
	 */
	private class NetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a lost connection posts a message. Regaining it just sets the flag, so resource
			// requests stop reporting.
			if (intent.getAction().equals(netAction)) {
				if (!HttpGetUtils.isOpenNetwork(MainActivity.this)) {
					haveNet = false;
					if (handler != null) {
						handler.sendEmptyMessage(2015);
					}
				} else {
					haveNet = true;
				}
			}
		}
	}

	/**
	 * Time of the last first back press at the root page. A second press within 2000 ms exits.
	 */
	private long exitTime = 0;
	/**
	 * Set on the first main-view load error and never reset in this class. So the first error
	 * triggers a reload, and any later error restarts the app from StartActivity.
	 */
	private boolean error = false;

	/**
	 * Order matters here. initView finds the WebViews and shows the dialog. registerHandler must
	 * run before setWebView, because the view client's callbacks post to handler. setWebView then
	 * starts loading the index page.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// 判断权限
		andPermission();

		JPushInterface.setDebugMode(true); // 设置开启log日志
		JPushInterface.init(this); // 初始化极光推送 固定方法

		// Runs at startup so LogEvent rows from earlier days are removed. Today's rows, including
		// entries saved by onDestroy, stay.
		deleteLogs();

		mContext = this;

		initView();

		mLogin_weixin = new Login_weixin(this);

		/** 处理本活动接收到的消息 */
		registerHandler();


		setWebView();

		setWebViewPay();

		/** 注册网络变化广播接收器 */
		registerNetChangeReceiver();
		/** 注册电池电量广播接收器 */
		registerBatteryReceiver();

		// 同步cookie
		CookieSyncManager.createInstance(this);

		/** 获取cpu和wifi锁保持运行 **/
		acquireWakeLock();
		acquireWifiLock();

		// The notification check relies on AppOpsManager, which exists from API 19. The check and
		// any prompt run one second after this posting.
		if (getAndroidOSVersion() >= Build.VERSION_CODES.KITKAT) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isNotificationEnabled(getApplicationContext())) {
						// 没有开启通知栏权限
						setNotice(); // 去设置
                    }
                }
			}, 1000);
		}

		intoWhiteList(); // 加入电池优化白名单
	}

	/**
	 *
	 * 功能描述：加入电池优化白名单
	 */

	private void intoWhiteList() {

		// On API 23 and later, asks the system to exempt the app from battery optimisation, but
		// only when it is not already exempt. If no screen handles the request, the exception is
		// printed and ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String packageName = getApplicationContext().getPackageName();
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
			if (!isIgnoring) {    //判断是否设置了禁止优化
				Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				try {
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	/**
	 * 日志删除 一天清空一次
	 */
	private void deleteLogs() {
		// Deletes every LogEvent whose date differs from today's CommonUtils.getDate value, so
		// only the current day's entries remain.
		LitePal.deleteAll(LogEvent.class, "date != ?", CommonUtils.getDate());
	}

	/**
	 * 判断权限
	 */
	private void andPermission() {
		// Requests the camera, storage and location groups at startup. No result callback is
		// attached, so startup continues whether or not they are granted.
		AndPermission.with(this).permission(Permission.Group.CAMERA, Permission.Group.STORAGE, Permission.Group.LOCATION).start();
	}

	/**
	 * Parses the legacy string SDK field. A non-numeric value yields 0, which fails the KitKat
	 * check in onCreate and skips the notification prompt.
	 */
	private int getAndroidOSVersion() {
		int osVersion;
		try {
			osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			osVersion = 0;
		}
		return osVersion;
	}

	/**
	 * Looks up the hidden checkOpNoThrow method and OP_POST_NOTIFICATION op code by reflection.
	 * Returns true only when the result equals MODE_ALLOWED. Any reflection failure returns false,
	 * which makes onCreate show the settings prompt.
	 */
	@SuppressLint("NewApi")
	private boolean isNotificationEnabled(Context context) {

		String CHECK_OP_NO_THROW = "checkOpNoThrow";
		String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		Class appOpsClass;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

			// The field is static, so the object passed to get is ignored.
			int value = (int) opPostNotificationValue.get(Integer.class);
			return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Shows a two-button dialog. Only the positive button does anything: it opens this app's
	 * details page in system settings through goToSet.
	 */
	private void setNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("通知栏未打开");
		builder.setMessage("您需要在系统设置-本应用-通知-勾选允许通知");

		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 转到应用设置界面，用户开启通知
				goToSet();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private void goToSet() {
		Intent localIntent = new Intent();
		// NEW_TASK opens the settings screen in its own task.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(localIntent);
	}

	// ///////////////////////////////////////// 保持CPU和WIFI网络的唤醒/////////////////////////////////////////////////////////////////////////////////////////

	/** 获取cpu锁保持运行 **/
	private void acquireWakeLock() {
		// Creates and acquires the lock once. Later calls do nothing while the field is non-null.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
			if (null != wakeLock) {
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire();
			}
		}
	}

	/** 避免WIFI网络掉线自动断网，保持WIFI在线 **/
	private void acquireWifiLock() {
		if (null == wifiLock) {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(this.getClass().getCanonicalName() + "wifiLock");
			if (null != wifiLock) {
				wifiLock.setReferenceCounted(false);
			}
		}
		// Acquired only if Wi-Fi is available at this moment. This runs only from onCreate, so a
		// later switch to Wi-Fi does not acquire the lock.
		if (isConnectWifi() && null != wifiLock && !wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}

	/** 判断是否连接了一个可用的WIFI连接 **/
	private boolean isConnectWifi() {
		// Reports whether Wi-Fi is available, not whether it is connected. Returns false when the
		// device gives no Wi-Fi network info.
		boolean ret = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWiFiNetworkInfo != null) {
			ret = mWiFiNetworkInfo.isAvailable();
		}
		return ret;
	}

	// /////////////////////////////////////保持CPU和WIFI网络的唤醒/////////////////////////////////////////////////////////////////////////////////////////

	public static final int FILECHOOSER_RESULTCODE = 5173;
	/**
	 * Pending callback from the older openFileChooser paths; it receives a single Uri.
	 */
	private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
	/**
	 * Pending callback from onShowFileChooser; it receives an array of Uris.
	 */
	private ValueCallback<Uri[]> mUploadCallbackAboveL;

	/**
	 * Handles two request codes. FILECHOOSER_RESULTCODE hands the pick to whichever chooser
	 * callback is pending, and 200 delivers a QR scan to the page. A cancelled pick passes null,
	 * so the pending callback is still answered and cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage && null == mUploadCallbackAboveL)
				return;
			Uri result;
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			} else {
				result = null;
			}
			// The array callback takes precedence and parses its own multi-select result.
			if (mUploadCallbackAboveL != null) {

				onActivityResultAboveL(requestCode, resultCode, data);
			} else if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}

		// 二维码扫描结果
		if (requestCode == 200 && resultCode == RESULT_OK) {
			// The scanned text is read from the scan_result extra and passed to setScanner.
			String result = data.getStringExtra("scan_result");
			setScanner(result);
		}

	}

	/**
	 * Builds the Uri array for the newer chooser. A clip list yields one Uri per item, but a
	 * non-null data string then replaces it with a single Uri. A cancel or missing data gives
	 * null. The callback is cleared after each answer.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (data != null) {

				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		mUploadCallbackAboveL.onReceiveValue(results);
		mUploadCallbackAboveL = null;
	}

	private static final int HANDLER_DISMISS_DIALOG = 20; // 关闭进度条对话框

	/**
	 * handler方法的处理
	 */
	private void registerHandler() {
		// The pool holds one stream. The sound is loaded here, before any 2007 message can arrive
		// through the bridge.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.notify, 1);
		// Created on the main thread, so every case runs on the UI thread, even when posted from
		// bridge or WebView threads.
		handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("deprecation")
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case LOAD_ERROR:// 加载失败
						if (!HttpGetUtils.isOpenNetwork(MainActivity.this)) {
							notNetworkHint();
						} else {
							// Here error is already true from onReceivedError. The page is
							// reloaded from the http index URL after clearing history, so back
							// does not return to the failed page.
							if (error) {
								webView.clearHistory();
								webView.loadUrl((String) getResources().getText(R.string.url_index_http));
							}
						}
						break;
					case HANDLER_DISMISS_DIALOG:
						mdialog.dismiss();
						break;
					case 2015: // 无网络
						notNetworkHint();
						break;
					case 200341:
						Toast.makeText(MainActivity.this, Global.hintPNClose, Toast.LENGTH_LONG).show();
						break;
					case 200336: // 注册监听电话状态失败
						Toast.makeText(MainActivity.this, "注册监听电话状态失败,请重启应用", Toast.LENGTH_LONG).show();
						break;
					// Posted on the second and later main-view load errors.
					case 404: // 重新启动
						restartApp();
						break;
					case 2007: // 播放声音
						// playSound sets arg1 to the loop count and arg2 to the priority. Example:
						// times 3 gives loop 2, which plays three times in all. Times 0 gives -1,
						// which loops until message 2018 stops it.
						soundPool.stop(streamId);
						streamId = soundPool.play(soundId, 1, 1, msg.arg2, msg.arg1, 1);
						break;
					case 2018: // 停止播放
						soundPool.stop(streamId);
						break;
					case 2004: // 发送通知
						// The array layout comes from sendNotify: title, content, vibration length
						// as a Long, then the insistent flag as a Boolean. The casts depend on
						// that order.
						Object[] notify = (Object[]) msg.obj;
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// Creating a channel that already exists leaves it as it is, so this
							// runs on every notification.
							nm.createNotificationChannel(new NotificationChannel("notify", "通知", NotificationManager.IMPORTANCE_HIGH));
						}
						Notification notification = new NotificationCompat.Builder(MainActivity.this, "notify").setSmallIcon(R.mipmap.ic_launcher)
								.setContentTitle((String) notify[0]).setContentText((String) notify[1]).setDefaults(Notification.DEFAULT_SOUND)
								.setVibrate(new long[]{0, (Long) notify[2]}).build();
						if ((Boolean) notify[3]) { // 持续响铃直到取消
							notification.flags |= Notification.FLAG_INSISTENT;
						}
						// The fixed id 2004 means each new notification replaces the previous one,
						// and message 2017 cancels it.
						nm.notify(2004, notification);
						break;
					case 2017: // 取消通知
						((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2004);
						break;
				}
				return false;
			}
		});
	}

	// 加载错误时从启动页重新启动
	private void restartApp() {

		// Starts StartActivity with ismainreset set to true, then finishes this activity, whose
		// onDestroy releases its receivers, locks and printer.
		Intent intent = new Intent(MainActivity.this,
				StartActivity.class);
		intent.putExtra("ismainreset", true);
		startActivity(intent);
		finish();
	}

	/**
	 * 无网络的提示
	 *
	 */
	private void notNetworkHint() {
		// Example: a call at 10000 ms after a check at 8000 ms is dropped, while a call at 12000
		// ms passes. In the foreground a passing call always shows the hint. In the background it
		// shows only when ten minutes have passed since the last forced hint.
		long curTime = System.currentTimeMillis();
		if (curTime - hintNotNetworkTime > 2999) { // 防止重复提示频繁
			boolean hint = false; // 判断是否提示
			if (!isBackground()) { // 有被打开的窗口则提示
				hint = true;
			}
			if (curTime - hintBGNotNetworkTime > (1000 * 60 * 10)) { // 每那么长时间(毫秒)提示一次
				hint = true;
				hintBGNotNetworkTime = curTime;
			}
			hintNotNetworkTime = curTime;
			if (hint) {
				Toast.makeText(MainActivity.this, Global.netDisconnectHint, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 初始化页面信息
	 */
	private void initView() {
		// 程序启动 服务启动
		Intent intent = new Intent(MainActivity.this, Notifiservice.class);
		// Starts Notifiservice, which onDestroy stops again.
		startService(intent);

		cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		// Runs before the page loads, so the printer is set up before any bridge printText call.
		mLingDianPrint = new LingDianPrint(this);
		mLingDianPrint.printInit();

		// 显示进度条对话框
		mdialog = new Dialog(MainActivity.this, R.style.loading_dialog);
		mdialog.setContentView(R.layout.mydialog);
		mdialog.setCanceledOnTouchOutside(false);
		// The dialog is dismissed by whichever comes first: progress of exactly 40 or 50, page
		// finish, a load error, or message 20.
		mdialog.show();

		// 创建webview
		webView = findViewById(R.id.web_view);

		wvPay = findViewById(R.id.wv_pay);

		// Touching the page stops a ringtone playing in MyReceiver. In that case it returns true,
		// which consumes the touch so it does not reach the page.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean stopRing = false;
				if (MyReceiver.mRingtone != null && MyReceiver.mRingtone.isPlaying()) {
					MyReceiver.mRingtone.stop();
					stopRing = true;
				}
				return stopRing;
			}
		});

		// 状态栏颜色
		try {
			// Restores the last color saved by setStatusBarColor. A missing or unparsable value
			// throws, the exception is printed, and the default color stays.
			StatusBarUtil.setColor(this, Color.parseColor(SharedPreferenceUtil.getString("status_bar_color")), 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Configures the payment view with JavaScript, DOM storage and zoom without on-screen
	 * controls. Its client sends weixin-scheme links out of the app and adds a Referer to
	 * payment-host URLs.
	 */
	private void setWebViewPay() {
		WebSettings webSettings = wvPay.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		//*----------------- 设置支持JS begin ----------------*//*
		webSettings.setJavaScriptEnabled(true);
		// 支持通过JS打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		/*----------------- 设置支持JS end ----------------*/

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowContentAccess(true);
		// 支持屏幕缩放
		webSettings.setSupportZoom(true);
		//*----------------- 支持屏幕缩放 end ----------------*//*

		// 自定义userAgent 标记是否为蓝牙
		String userAgent = webSettings.getUserAgentString();
		// The suffix lets page scripts detect that they run inside this app. The main view gets
		// the same suffix.
		webSettings.setUserAgentString(userAgent + " /APPBT_ANDROID");

		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(0); // 允许混合内容
		}
		// web加载
		wvPay.setWebViewClient(new WebViewClient() {

			// Returning true stops the view from loading the URL itself. The weixin scheme goes to
			// an external app, with a toast if none can take it. The payment host is reloaded with
			// redirect_url and a Referer. The exact result URL reports back to the main page, and
			// anything else loads normally.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				Log.d("Url", url);
				boolean ret = true;
				if (url.startsWith("weixin://")) {//自定义页面直接跳出微信
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(MainActivity.this, "该手机没有安装微信", Toast.LENGTH_SHORT).show();
					}
				} else if (url.contains("wx.tenpay.com")) {
					String referer = "https://pay.shop.example";
					// On Android 4.4.3 and 4.4.4, the URL is instead opened by a script in a page
					// whose base URL is the referer. That script's own navigation comes back here
					// with the flag already false, so it loads normally instead of writing the
					// script page again.
					boolean isNeedCustomReferer = "4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE);
					if (isNeedCustomReferer) {//手机版本是4.4.3或4.4.4的处理方式
						if (firstVisitWXH5PayUrl) {
							view.loadDataWithBaseURL(referer, "<script>window.location.href=\"" + url + "&redirect_url=" + referer + "\";</script>", "text/html", "utf-8", null);
							firstVisitWXH5PayUrl = false;
						}
						ret = false;
					} else {
						HashMap<String, String> extraHeaders = new HashMap<>(1);
						extraHeaders.put("Referer", referer);
						view.loadUrl(url + "&redirect_url=" + referer, extraHeaders);
					}
				}else if("https://pay.shop.example/".equals(url)){
					weixinPayResult();
				} else {
					ret = false;
				}
				return ret;
			}


			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// The request-based form delegates to the string form, so both API levels share
				// one set of rules.
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// 新版本的，这个回调方法还是会调用，所以加个版本判断吧
					return;
				}
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				if (!request.isForMainFrame()) {
					// 如果不是影响主页面的，就直接不要管
					return;
				}

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书有误时不继续加载
				handler.cancel();
			}
		});
	}

	/**
	 * True until the first payment-host URL is handled on Android 4.4.3 or 4.4.4. Each weixinPay
	 * call sets it back to true.
	 */
	boolean firstVisitWXH5PayUrl = true;

	/**
	 * 方法描述：加载web基础信息
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
	private void setWebView() {
		// 设置滚动条
		webView.setFadingEdgeLength(0);

		// Configures the main view, registers the bridge, starts loading the index URL, and then
		// installs the chrome and view clients.
		WebSettings wbs = webView.getSettings();

		/*----------------- 设置支持JS begin ----------------*/
		wbs.setJavaScriptEnabled(true);
		// 支持通过JS打开新窗口
		wbs.setJavaScriptCanOpenWindowsAutomatically(true);
		// 布局算法
		wbs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 设置数据库及定位数据库路径
		wbs.setDatabaseEnabled(true);
		// Geolocation permission data is kept in the app's private database directory.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		wbs.setGeolocationDatabasePath(dir);
		// 启动应用缓存
		wbs.setAppCacheEnabled(true);
		// 设置缓存模式：不使用缓存
		wbs.setCacheMode(WebSettings.LOAD_NO_CACHE);
		/*----------------- 设置支持JS end ----------------*/

		wbs.setAllowFileAccess(true);
		wbs.setDomStorageEnabled(true);
		wbs.setGeolocationEnabled(true);
		wbs.setDefaultTextEncodingName("UTF-8");
		wbs.setSaveFormData(false);

		/*----------------- 自定义userAgent 标记是否为蓝牙 ----------------*/

		String userAgent = wbs.getUserAgentString();
		wbs.setUserAgentString(userAgent + " /APPBT_ANDROID");

		/*----------------- 支持屏幕缩放 begin ----------------*/
		wbs.setSupportZoom(false);
		/*----------------- 支持屏幕缩放 end ----------------*/

		wbs.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			wbs.setMixedContentMode(0); // 允许混合内容
		}

		/*----------------- 滚动条 begin ----------------*/
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalFadingEdgeEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		/*----------------- 滚动条 end ----------------*/

		/*----------------- JS调用安卓方法 begin （本质：JS调用其他语言）----------------*/
		// 使WebView可以调用JS种Window对象的属性与方法。
		// 第一个JavascriptInterface：WebView的一个对象
		// 第二个"lingdian"：可自定义
		webView.addJavascriptInterface(new WebAppInterface(MainActivity.this), "lingdian");
		/*----------------- JS调用安卓方法 end（本质：JS调用其他语言）----------------*/

		// 加载主页
		webView.loadUrl((String) getResources().getText(R.string.url_index));
		// The chrome client handles the loading dialog, file choosers, geolocation prompts and
		// page alert and confirm dialogs.
		webView.setWebChromeClient(
				new WebChromeClient() {
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
					}

					@Override
					public void onProgressChanged(WebView view, int progress) {
						// Progress is compared against exact values. Page finish and load errors
						// also dismiss the dialog, so a jump past 40 and 50 still ends with it
						// closed.
						if (progress == 40) {// 关闭进度条对话框
							mdialog.dismiss();
						}
						if (progress == 50) {// 关闭进度条对话框
							mdialog.dismiss();
						}
						super.onProgressChanged(view, progress);
					}

					// H5选择文件处理
					public void openFileChooser(ValueCallback<Uri> uploadMsg) {
						// Each chooser path stores its callback and opens a picker for any type
						// under FILECHOOSER_RESULTCODE. onActivityResult answers the callback and
						// clears it.
						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("*/*");
						startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
					}

					public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("*/*");
						startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
					}

					//配置权限 (在WebChromeClinet中实现)，只给本站定位
					@Override
					public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
						// Grants location only to the index page's host and does not retain the
						// decision. Every other origin is refused.
						callback.invoke(origin, isOwnSite(origin), false);
						if (isOwnSite(origin)) { // 父类会再次允许并记住
							super.onGeolocationPermissionsShowPrompt(origin, callback);
						}
					}

					@Override
					public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("*/*");
						startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
					}

					@Override
					public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
						// Returning true means the app now owns the callback and must answer it,
						// which onActivityResultAboveL does.
						mUploadCallbackAboveL = filePathCallback;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("*/*");
						startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
						return true;
					}

					public ValueCallback<Uri> getValueCallback() {
						return mUploadMessage;
					}

					@Override
					@SuppressLint("NewApi")
					public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
						// Replaces the page's alert with a native dialog titled Global.appName.
						// Returning true makes the page wait until confirm or cancel is called on
						// the result.
						AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
						builder.setTitle(Global.appName).setMessage(message);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								dialog.dismiss();
							}

						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
								dialog.dismiss();
							}
						});
						builder.setIcon(R.mipmap.ic_launcher);
						AlertDialog dialog = builder.create();
						dialog.show();
						return true;
					}

					@Override
					@SuppressLint("NewApi")
					public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
						// Works like onJsAlert, but the neutral button and backing out both
						// cancel, so the page's confirm returns false. Only the positive button
						// returns true.
						AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT);

						builder.setTitle(Global.appName).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								dialog.dismiss();
							}

						}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
								dialog.dismiss();
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
								dialog.dismiss();
							}
						});
						builder.setIcon(R.mipmap.ic_launcher);
						AlertDialog dialog = builder.create();
						dialog.show();
						return true;
					}

					@Override
					public void onReceivedIcon(WebView view,
											   Bitmap icon) {
						super.onReceivedIcon(view, icon);
					}
				});
		webView.setWebViewClient(new WebViewClient() {
			// Called for every resource of the main view. While haveNet is false, each call posts
			// 2015, and the three-second throttle in notNetworkHint limits how often the toast
			// appears. Returning null lets the view fetch the resource normally.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				if (!haveNet) {
					handler.sendEmptyMessage(2015);
				}
				return null;
			}

			// Posts LOAD_ING each time a page starts loading.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				handler.sendEmptyMessage(LOAD_ING);
			}

			// Dialer links open the dialer. http or https links to another host open in an
			// external browser. Own-site and all other URLs load in this view. A missing handler
			// app is ignored, but the URL still counts as handled.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtils.tag("shouldOverrideUrlLoading", url);
				boolean ret = false;
				if (url.startsWith("tel:")) { // 打电话
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
					}
					ret = true;
				} else if (url.toLowerCase().startsWith("http") && !isOwnSite(url)) { // 外部网站用浏览器打开，不带桥
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException ex) {
					}
					ret = true;
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Closing the dialog here covers pages whose progress never hits exactly 40 or 50.
				mdialog.dismiss();
				CookieSyncManager.getInstance().sync(); // 同步cookie
				super.onPageFinished(view, url);
				// If the lower-cased URL matches any pattern in clearHisUrls, the back history is
				// wiped, so back cannot return past that page.
				if (clearHisUrls != null) {
					for (String logurl : clearHisUrls) {
						if (url.toLowerCase().matches(logurl)) {
							webView.clearHistory();
							break;
						}
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The first error lets the handler retry through LOAD_ERROR. Any later error posts
				// 404, which restarts the app.
				if (error == false) {
					error = true;
					view.stopLoading();
					view.clearView();
					handler.sendEmptyMessage(LOAD_ERROR);
				} else {
					view.stopLoading();
					view.clearView();
					handler.sendEmptyMessage(404);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
				mdialog.dismiss();
			}
		});
	}

	/**
	 * 是否本站（与主页同一主机）：外部网站不在带桥的页面里打开，也不给定位
	 */
	private boolean isOwnSite(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse((String) getResources().getText(R.string.url_index)).getHost());
	}

	/**
	 * 适用于JS调用本地方法（安卓）
	 */
	public class WebAppInterface {
		/**
		 * Bridge methods run on the bridge thread, not the UI thread. View work is posted with
		 * runOnUiThread, and sound and notification work goes through handler, which runs on the
		 * main thread.
		 */
		Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * 微信H5支付
		 */
		@JavascriptInterface
		public void weixinPay(final String url) {
			// Resetting the flag lets the 4.4.3 and 4.4.4 referer step run once for this payment.
			firstVisitWXH5PayUrl = true;
			CommonUtils.tag("weixinPay", url);
			runOnUiThread(new Runnable() {
				public void run() {
					wvPay.loadUrl(url);
				}
			});
		}

		@JavascriptInterface
		public void weiXinLogin() {
			CommonUtils.tag("weiXinLogin", "weiXinLogin");
			mLogin_weixin.sendReq();
		}

		@JavascriptInterface
		public boolean isWeiXinAppInstalled() {
			CommonUtils.tag("isWeiXinAppInstalled", "isWeiXinAppInstalled");
			return mLogin_weixin.isHavaWeiXin();
		}

		/**
		 * 获取当前已连接的蓝牙打印机名称（没有则为空）
		 *
		 * @return
		 */
		@JavascriptInterface
		public String currentConnectedBTPrinter() {
			// Returns an empty string when no printer is connected or no thread instance exists.
			String deviceName = "";
			if (BlueToothPrintManagerThread.isConnected()) { // 已连接且开启
				BlueToothPrintManagerThread tempThread = BlueToothPrintManagerThread.getInstance();
				if (tempThread != null) {
					deviceName = tempThread.getConnectedDeviceName();
				}
			}
			return deviceName;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		/**
		 * 播放声音
		 */
		@JavascriptInterface
		public void playSound() {
			// No URL and -1 times, so the sound loops until stopSound is called.
			playSound(null, -1);
		}

		/**
		 * 继续播放（times为空或负整数则循环）
		 *
		 * @param soundUrl 文件资源URL（不支持）
		 * @param times    播放次数
		 */
		@JavascriptInterface
		public void playSound(String soundUrl, int times) {
			// Example: times 1 gives arg1 0, a single play. Times 0 or less gives -1, an endless
			// loop. arg2 5 is the stream priority.
			Message msg = Message.obtain();
			msg.what = 2007;
			if (times <= 0) {
				msg.arg1 = -1;
			} else {
				msg.arg1 = times - 1;
			}
			msg.arg2 = 5;
			handler.sendMessage(msg);
		}

		/**
		 * 停止播放
		 */
		@JavascriptInterface
		public void stopSound() {
			handler.sendEmptyMessage(2018);
		}

		/**
		 * 发送推送通知
		 *
		 * @param PMessageTitle
		 * @param PMessageContent
		 * @param PSoundUrl
		 * @param PVibrateTime
		 * @param PNeedSustained
		 */
		@JavascriptInterface
		public void sendNotify(String PMessageTitle, String PMessageContent, String PSoundUrl, long PVibrateTime, boolean PNeedSustained) {
			// Packs the arguments in the order that handler case 2004 reads them.
			Message msg = Message.obtain();
			msg.what = 2004;
			msg.obj = new Object[]{PMessageTitle, PMessageContent, PVibrateTime, PNeedSustained};
			handler.sendMessage(msg);
		}

		/**
		 * 取消推送通知（无论推送的是否持续）
		 */
		@JavascriptInterface
		public void cancelNotify() {
			handler.sendEmptyMessage(2017);
		}

		/**
		 * 判断程序是否运行于后台
		 *
		 * @return
		 */
		@JavascriptInterface
		public boolean isBGRun() {
			return isBackground();
		}

		/**
		 * 打印文本 lingdian.printText();
		 */
		@JavascriptInterface
		public void printText(final String str, final String id) {
			// Non-null text has its order id stored on the UI thread and is printed with source 0.
			// printCallBack then reports the result to the page through getPrintInfo.
			Log.e("dayincontent", str);

			if (str != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						orderId = id;
						mLingDianPrint.sendPrintData(str, 0);

					}
				});

			}
		}

		/**
		 * 启动蓝牙扫描
		 */
		@JavascriptInterface
		public void startBa() {
			runOnUiThread(new Runnable() {
				public void run() {
					mLingDianPrint.startBTPrinterActivity();
				}
			});
		}

		@JavascriptInterface
		public String oemCode() {
			return MyApplication.getInstance().getString(R.string.oem);
		}

		/**
		 * 取消名称订阅
		 */
		@JavascriptInterface
		public void unsubscribeTopics(String[] topics) {
			CommonUtils.tag("Topics", "unsubscribeTopics");
			// Clears all push tags with sequence 100, then calls SharedPreferenceUtil.clear.
			int sequence = 100;
			TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
			tagAliasBean.action = TagAliasOperatorHelper.ACTION_CLEAN;
			tagAliasBean.isAliasAction = false;
			TagAliasOperatorHelper.getInstance().handleAction(MyApplication.getInstance(), sequence, tagAliasBean);
			SharedPreferenceUtil.clear();
		}

		/**
		 * 订阅名称
		 */
		@JavascriptInterface
		public void subscribeTopics(String[] topics, String userTel) {
			CommonUtils.tag("Topics", "subscribeTopics");
			// A null array does nothing. The array is saved in its Arrays.toString form, so {a, b}
			// becomes [a, b]. The set replaces the push tags, and duplicates collapse in the
			// HashSet.
			if (topics != null) {
				SharedPreferenceUtil.putString("topics", Arrays.toString(topics));
				MyApplication.topics = Arrays.toString(topics);
				SharedPreferenceUtil.putString("userTel", userTel);
				MyApplication.userTel = userTel;
				Set<String> temp = new HashSet<>();
				Collections.addAll(temp, topics);
				CommonUtils.tag("Topics", String.valueOf(temp));
				int sequence = 100;
				TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
				tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
				tagAliasBean.tags = temp;
				tagAliasBean.isAliasAction = false;
				TagAliasOperatorHelper.getInstance().handleAction(MyApplication.getInstance(), sequence, tagAliasBean);
			}
		}

		@JavascriptInterface
		public void cutText(final String jihuoma) {
			cmb.setText(jihuoma);
			if (cmb.hasText()) {
				Toast.makeText(mContext, "复制成功", Toast.LENGTH_LONG).show();
			}

		}

		@JavascriptInterface
		public void presentPushSettingVC(String[] topics) {
			Intent intent = new Intent(MainActivity.this, PushSettingActivity.class);
			intent.putExtra("topics", topics);
			startActivity(intent);
		}

		@JavascriptInterface
		public void TwodimensionalCodeScan(String js) {
			// Stored so setScanner can pass it back as the second argument along with the scan
			// text.
			MainActivity.this.scanJsParam = js;
            /* ---------------- 二维码扫描 begin ---------------- */
			Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// Request code 200 is the one matched in onActivityResult.
			startActivityForResult(intent, 200);
            /* ---------------- 二维码扫描 end ---------------- */
		}

		@JavascriptInterface
		public void tuneUpBrowser(String url) {
			if (url != null) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}

		//js传过来的图片url
		@JavascriptInterface
		public void imageDownload(String imageUrl) {
			Log.d("MainActivity", imageUrl);
			new ImageDownloadHelper(mContext, imageUrl).startDownload();

		}

		/**
		 * 动态设置状态栏颜色
		 *
		 * @param color
		 */
		@JavascriptInterface
		public void setStatusBarColor(final String color) {
			// The color is saved before it is parsed, and initView reapplies the saved value at
			// the next start.
			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {

						SharedPreferenceUtil.putString("status_bar_color", color);

						StatusBarUtil.setColor(MainActivity.this, Color.parseColor(color), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});


		}

	}

	/**
	 * Regex patterns checked in the main view's onPageFinished. While this is null, history is
	 * left alone.
	 */
	private String[] clearHisUrls; // 退后的清空历史页面链接

	public void setUploadMessage(ValueCallback uploadMessage) {
		mUploadMessage = uploadMessage;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the web history first. At the root, the first press shows a toast and
		// records the time, and a second press within 2000 ms finishes. Example: presses at 5000
		// and 6500 ms exit, but at 5000 and 7500 ms the second press only shows the toast again.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()) {// 有上一步则返回上一步
				webView.goBack();
			}
			else{
				// System.currentTimeMillis() 当前时间转换为毫秒
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					ret = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 注册网络变化广播接收器
	 */
	private void registerNetChangeReceiver() {
		// The null check stops a second registration. Unregistering nulls the field, so the
		// receiver can be registered again.
		if (netChangeReceiver == null) {
			netChangeReceiver = new NetChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(netAction);
			registerReceiver(netChangeReceiver, filter);
		}
	}

	/**
	 * 注销网络变化广播接收器
	 */
	private void unregisterNetChangeReceiver() {
		if (netChangeReceiver != null) {
			unregisterReceiver(netChangeReceiver);
			netChangeReceiver = null;
		}
	}

	/**
	 * 注册电池电量广播接收器
	 */
	private void registerBatteryReceiver() {
		// Registers without a guard. It is called once, from onCreate, and onDestroy unregisters
		// it.
		mBatteryReceiver = new BatteryReceiver();
		registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * 注销电池电量广播接收器
	 */
	private void unregisterBatteryReceiver() {
		if (mBatteryReceiver != null) {
			unregisterReceiver(mBatteryReceiver);
		}
	}

	/**
	 * 判断程序是否运行在后台
	 *
	 * @return
	 */
	public boolean isBackground() {
		// True when this package's process is listed with any importance other than foreground.
		// Also true when the lookup throws, including on a null list, so failures count as
		// background. No matching process gives false.
		boolean res = false;
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(MainActivity.this.getPackageName())) {
					if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						res = true;
					}
				}
			}
		} catch (Exception ex) {
			res = true;
		}
		return res;
	}

	/**
	 * 释放cpu锁
	 **/
	private void releaseWakeLock() {
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/** 释放wifi锁 **/
	private void releaseWifiLock() {
		if (null != wifiLock && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
	}

	/**
	 * 程序退出销毁事件
	 */
	@Override
	protected void onDestroy() {
		// Saves a LogEvent for the destruction, tears down the main view, stops the service and
		// unregisters both receivers. It then nulls the static handler, shuts the printer down and
		// releases both locks.
		super.onDestroy();

		LogEvent logEvent = new LogEvent();
		logEvent.setDeviceId(CommonUtils.getDeviceId());
		logEvent.setPhoneVersion(CommonUtils.getPhoneVersion());
		logEvent.setPhoneBattery(MyApplication.batteryLevel);
		logEvent.setAppFlag(CommonUtils.getAppFlag());
		logEvent.setAppInfo(CommonUtils.getAppInfo());
		logEvent.setUserTel(MyApplication.userTel);
		logEvent.setTopics(MyApplication.topics);
		logEvent.setEvent("MainActivity onDestroy");
		logEvent.setTime(CommonUtils.getTime());
		logEvent.setDate(CommonUtils.getDate());
		logEvent.save();


		webView.removeAllViews();
		webView.destroy();

		stopService(new Intent(MainActivity.this, Notifiservice.class));

		unregisterNetChangeReceiver();

		unregisterBatteryReceiver();

		// NetChangeReceiver checks for null before posting, so after this it stops sending
		// messages.
		handler = null;
		// 关闭蓝牙打印
		mLingDianPrint.printUninit();
		// 释放唤醒锁
		releaseWakeLock();
		releaseWifiLock();
	}

	/**
	 * Order id of the print in progress, set just before sendPrintData so printCallBack can report
	 * against it. It holds one id at a time.
	 */
	public static String orderId;

	private String scanJsParam = "";

	/**
	 * 打印回调给后台设别类型 0H5 1自定义
	 *
	 * @param isPrint  是否打印
	 * @param printFrom 打印来源
	 */
	public static void printCallBack(boolean isPrint, int printFrom) {
		// Source 0 calls getPrintInfo on the page. Source 1 posts state 2 (printed) or 3 (not
		// printed) to the print service and ignores the reply. Example: orderId A1 printed with
		// source 0 runs appback.getPrintInfo('A1','true'). Other sources do nothing.
		switch (printFrom) {
			case 0:
				String jsScrip = String.format("javascript:appback.getPrintInfo('%s','%b')", orderId, isPrint);
				webView.loadUrl(jsScrip);
				break;
			case 1:
				OkHttpUtils.post().url("https://print.service.example/index/orderPrint/printerBack").addParams("order_id", orderId).addParams("state", isPrint ? "2" : "3").build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int i) {

					}

					@Override
					public void onResponse(String s, int i) {

					}
				});
				break;
		}

	}

	public static void callBackJs(String number) {
		// The number goes between single quotes as it is.
		String jsScrip = String.format("javascript:appback.handlePushNotify('%s')", number);
		webView.loadUrl(jsScrip);
	}

	private void setScanner(String scanner) {
		// 转义扫码内容，避免破坏JS字符串
		String safeScanner = scanner == null ? null : scanner.replace("\\", "\\\\").replace("'", "\\'");
		String jsScrip = String.format("javascript:appback.setCodeScanValue('%s','%s')", safeScanner, scanJsParam);
		webView.loadUrl(jsScrip);
		Log.d("MainActivity", scanner + "/" + scanJsParam);
	}

	/**
	 * 微信登陆成功后获取code
	 *
	 * @param code
	 */
	public static void getCode(String code) {
		CommonUtils.tag("wxback", "wxback");
		CommonUtils.tag("wxback", code);
		// Example: code abc runs javascript:appback.wxback('abc').
		String jsScrip = String.format("javascript:appback.wxback('%s')", code);
		webView.loadUrl(jsScrip);
	}

	/**
	 * 微信支付结果回调
	 */
	public void weixinPayResult() {
		// Called by the payment view's client when it reaches the result URL.
		String jsScrip = "javascript:appback.weixinPayResult()";
		webView.loadUrl(jsScrip);
	}

	/**
	 * 返回回调
	 */
	public void pressBack(){
		String jsScrip = "javascript:appback.pressBack()";
		webView.loadUrl(jsScrip);
	}

	public static void getBackExtra(String extra) {
		String jsScrip = String.format("javascript:appback.getBackExtra('%s')", extra);
		webView.loadUrl(jsScrip);
	}

	/**
	 * Fetches the order's print content. A reply with code 1000 prints its data field with source
	 * 1, so printCallBack posts the outcome to the service. Network errors are only logged, and a
	 * reply that is not JSON is caught.
	 */
	public static void getOrderPrintInfo(final String orderId) {
		OkHttpUtils.get().url("https://print.service.example/index/OrderPrint/getBluePrinterHtml").
				addParams("order_id", orderId)
				.build().
				execute(new StringCallback() {
					@Override
					public void onError(okhttp3.Call call, Exception e, int i) {
						CommonUtils.tag("jiguang", "网络异常");

					}

					@Override
					public void onResponse(String s, int i) {
						try {
							JSONObject res = JSON.parseObject(s);
							if (res.getIntValue("code") == 1000) {
								printText(res.getString("data"), orderId,1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Same flow for the cancellation receipt, fetched over plain http and printed with source 2.
	 */
	public static void getOrderCancelPrintInfo(final String orderId) {

		CommonUtils.tag("JPUSH_CANCEL_PRINT","getOrderCancelPrintInfo");

		OkHttpUtils.get().url("http://print.service.example/index/OrderPrint/getCancelBluetoothPrinterHtml").
				addParams("order_id", orderId)
				.build().
				execute(new StringCallback() {
					@Override
					public void onError(okhttp3.Call call, Exception e, int i) {
						CommonUtils.tag("jiguang", "网络异常");

					}

					@Override
					public void onResponse(String s, int i) {
						try {
							JSONObject res = JSON.parseObject(s);
							if (res.getIntValue("code") == 1000) {
								printText(res.getString("data"), orderId,2);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Used by both fetches. Stores the id before printing so the print result can be tied to the
	 * order, and skips null content.
	 */
	public static void printText(String str, String id,int printFrom) {
		if (str != null) {
			orderId = id;
			mLingDianPrint.sendPrintData(str, printFrom);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtils.tag("X5", String.valueOf(webView.getX5WebViewExtension()));

	}
}
