/*
 * Prepares the hybrid framework and opens ObmActivity on a web URL, and acts as a static hub for
 * the user object, package name, device id and event callbacks. Each init overload stores its
 * arguments in static fields, calls HybridCore.initHybridFramework, then starts a worker thread
 * with its own Looper that runs one runnable. Each runnable copies assets and sets the
 * "firstInstall" config; the three taking an activity then call openOBM from the static fields,
 * and the two PermissionsActivity ones first dismiss the progress dialog. openOBM variants reached
 * with an Activity start ObmActivity only when checkPermissions passes, and every variant puts the
 * URL in a "webUrl" extra.
 */
package com.wellebex.obmbase.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.obmbase.Fragment.LightSdkWebViewFragment;
import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.obmbase.activity.PermissionsActivity;
import com.wellebex.obmbase.dialog.DialogTools;
import com.wellebex.obmbase.inetrfaces.ObmEventListener;
import com.wellebex.obmbaidu.log.SdkLog;

import org.json.JSONObject;

/**
 * OBM 初始化 启动
 *
 *
 */
public class HSOBMManager
{
	/**
	 * Stored by init(Context, Activity, String) and read by runnableNoPermissions to open the
	 * page.
	 */
	public static Activity sActivity;
	/**
	 * Last URL given to openOBM; the PermissionsActivity variants set it only after permissions
	 * pass.
	 */
	public static String webUrl = "";
	public static String APP_KEY_HH = "";
	private static JSONObject obmUser=new JSONObject();
	private static final String TAG = "tag:HSOBMManager";
	private static final String GMU_WEBVIEW_FRAGMENT = "gmu://lightwebview";
	/**
	 * Set by the two PermissionsActivity init overloads and read by runnableNoServer and
	 * runnableWithServer.
	 */
	public static PermissionsActivity mActivity;
	private static String packageName="";
	public static Context mContext;
	public static String mUrl="";
	public static String mServerUrl="";
	private static String deviceId="";
	/**
	 * Built by the PermissionsActivity init overloads and dismissed on the worker thread once
	 * assets are copied.
	 */
	public static ProgressDialog m_pDialog;
	/**
	 * 外部判断权限
	 *
	 * @param mActivity
	 * @return 是否获取权限
	 */
	public static boolean checkPermissions(Activity mActivity) {
		boolean flag=false;
		//需要检查的权限
		String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE
		};
		PermissionsChecker mPermissionsChecker = new PermissionsChecker(mActivity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mPermissionsChecker.checkPermissions(PERMISSIONS);
			//Android 6.0 及以上需动态检查权限
			flag= !mPermissionsChecker.lacksPermissions(PERMISSIONS);
		}else{
			flag= true;
		}
		return flag;
	}


	/**
	 * Sets up the framework and copies assets without opening any page; if HybridCore setup fails,
	 * this logs and never starts the worker thread.
	 */
	public static void init(Context mContext) {
		try {
			// Stored before the framework call, so getContext returns it even if setup fails.
			HSOBMManager.mContext=mContext;
			HybridCore.initHybridFramework(mContext);
		} catch (HybridCore.InstantiationException e) {
			Log.d(TAG, "初始化失败");
			return;
		}
		//在子线程中初始化
		try {
			new Thread() {
				@Override
				public void run() {
					Log.d("tag", "--obm 初始化开始--");
					// A new thread has no Looper, so one must be prepared before the Handler is
					// created. quitSafely lets loop() return once the runnable is done, so the
					// thread ends.
					Looper.prepare();
					Handler handler = new Handler();
					handler.post(runnable);
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posted on the worker looper by init(Context); the "firstInstall" value is written only after
	 * the asset copy returns.
	 */
	static final Runnable runnable = new Runnable() {

		@Override
		public void run() {
				ObmGmuManger.copyFilesFromAssets();
				AppConfig.setConfig("firstInstall", "thisisnotfirstinstall");
				Log.d("tag", "--obm 初始化完成 runnable--");
		}
	};
	/**
	 * 初始化sdk
	 *
	 * @param mContext
	 * @param mActivity
	 * @param mUrl
	 */
	public static void init(Context mContext,Activity mActivity,String mUrl) {
		// These fields must be set before the thread starts, because runnableNoPermissions reads
		// sActivity and mUrl instead of taking parameters.
		try {
			HSOBMManager.mContext=mContext;
			HSOBMManager.sActivity=mActivity;
			HSOBMManager.mUrl=mUrl;
			HybridCore.initHybridFramework(mContext);
		} catch (HybridCore.InstantiationException e) {
			Log.d(TAG, "初始化失败");
			return;
		}
		//在子线程中初始化
		try {
			new Thread() {
				@Override
				public void run() {
					Log.d("tag", "--obm 初始化开始--");
					Looper.prepare();
					Handler handler = new Handler();
					handler.post(runnableNoPermissions);
					Looper.loop();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Throwable catch means a failed copy or launch on the worker thread is only printed and
	 * does not propagate out of the thread.
	 */
	static final Runnable runnableNoPermissions = new Runnable() {

		@Override
		public void run() {
				try {
					ObmGmuManger.copyFilesFromAssets();
					AppConfig.setConfig("firstInstall", "thisisnotfirstinstall");
					Log.d("tag", "--obm 初始化完成 runnableNoPermissions--");
					openOBM(sActivity,mUrl);
				} catch (Throwable e) {
					e.printStackTrace();
				}
		}
	};

	public static void init(Context mContext,PermissionsActivity mActivity,String mUrl) {
		try {
			m_pDialog = DialogTools.progressDialog(mActivity, "正在加载 请稍后...");
			HSOBMManager.mContext=mContext;
			HSOBMManager.mActivity=mActivity;
			HSOBMManager.mUrl=mUrl;
			HybridCore.initHybridFramework(mContext);
		} catch (HybridCore.InstantiationException e) {
			Log.d(TAG, "初始化失败");
			return;
		}
		//在子线程中初始化
		try {
			new Thread() {
				@Override
				public void run() {
					Log.d("tag", "--obm 初始化开始--");
					Looper.prepare();
					Handler handler = new Handler();
					handler.post(runnableNoServer);
					Looper.loop();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	static final Runnable runnableNoServer = new Runnable() {

		@Override
		public void run() {
				try {
					ObmGmuManger.copyFilesFromAssets();
					AppConfig.setConfig("firstInstall", "thisisnotfirstinstall");
					Log.d("tag", "--obm 初始化完成  runnableNoServer--");
					if(m_pDialog!=null){
						m_pDialog.dismiss();
					}
					// mActivity is a PermissionsActivity, so this resolves to the overload that
					// checks permissions and records LIGHT_WEBVIEW_URL.
					openOBM(mActivity,mUrl);
				} catch (Throwable e) {
					e.printStackTrace();
				}
		}
	};

	/**
	 * Same flow as the three-argument PermissionsActivity overload, but it also keeps mServerUrl,
	 * which runnableWithServer forwards as the "server_url" extra.
	 */
	public static void init(Context mContext,PermissionsActivity mActivity,String mUrl,String mServerUrl) {
		try {
			m_pDialog = DialogTools.progressDialog(mActivity, "正在加载 请稍后...");
			HSOBMManager.mContext=mContext;
			HSOBMManager.mActivity=mActivity;
			HSOBMManager.mUrl=mUrl;
			HSOBMManager.mServerUrl=mServerUrl;
			HybridCore.initHybridFramework(mContext);
		} catch (HybridCore.InstantiationException e) {
			Log.d(TAG, "初始化失败");
			return;
		}
		//在子线程中初始化
		try {
			new Thread() {
				@Override
				public void run() {
					Log.d("tag", "--obm 初始化开始--");
					Looper.prepare();
					Handler handler = new Handler();
					handler.post(runnableWithServer);
					Looper.loop();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	static final Runnable runnableWithServer = new Runnable() {

		@Override
		public void run() {
				try {
					ObmGmuManger.copyFilesFromAssets();
					AppConfig.setConfig("firstInstall", "thisisnotfirstinstall");
					Log.d("tag", "--obm 初始化完成 runnableWithServer--");
					if(m_pDialog!=null){
						m_pDialog.dismiss();
					}
					openOBM(mActivity,mUrl,mServerUrl);
				} catch (Throwable e) {
					e.printStackTrace();
				}
		}
	};

	/**
	 * A null URL returns before the activity is touched. LIGHT_WEBVIEW_URL is written even when
	 * permissions are missing, while webUrl and the launch happen only after they pass.
	 */
	public static void openOBM(PermissionsActivity mActivity,String mUrl) {
		Log.d("TAG", "openOBM-2");
		if(mUrl==null){
			Log.d(TAG, "参数URL有误");
			return;
		}
		try {
			mActivity.LIGHT_WEBVIEW_URL = mUrl;
			if(checkPermissions(mActivity)){
				webUrl = mUrl;
				Bundle bundle = new Bundle();
				bundle.putString("webUrl",mUrl);
				Intent intent = new Intent(mActivity, ObmActivity.class);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}else{
				Log.d(TAG, "缺少权限设置");
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}



	/**
	 * 启动OBM
	 * 
	 */
	public static void openOBM(Activity mActivity, String mUrl) {
		// Unlike the PermissionsActivity variants, this sets webUrl before the permission check
		// and does not reject a null URL.
		Log.d("TAG", "openOBM-noPermissions");
		webUrl = mUrl;
		try {
			if(checkPermissions(mActivity)){
				Bundle bundle = new Bundle();
				bundle.putString("webUrl",mUrl);
				Intent intent = new Intent(mActivity, ObmActivity.class);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
				Log.d("TAG", "openOBM - 开始启动");
			}else{
				Log.d(TAG, "缺少权限设置");
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}



	public static void openOBM(PermissionsActivity mActivity,String mUrl,String mServerUrl) {
		Log.d("TAG", "openOBM-2");
		if(mUrl==null){
			Log.d(TAG, "参数URL有误");
			return;
		}
		try {
			mActivity.LIGHT_WEBVIEW_URL = mUrl;
			if(checkPermissions(mActivity)){
				webUrl = mUrl;
				Bundle bundle = new Bundle();
				bundle.putString("webUrl",mUrl);
				bundle.putString("server_url",mServerUrl);
				Intent intent = new Intent(mActivity, ObmActivity.class);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}else{
				Log.d(TAG, "缺少权限设置");
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The user is stored only when non-null, so passing null keeps the previous user; the delegate
	 * call resolves to openOBM(PermissionsActivity, String).
	 */
	public static void openOBM(PermissionsActivity mActivity,String mUrl,JSONObject objUser) {
		Log.d("TAG", "openOBM-1");
		if(mUrl==null){
			Log.d(TAG, "参数URL有误");
			return;
		}
		if(objUser!=null){
			setObmUser(objUser);
		}
		openOBM(mActivity,mUrl);
	}

	/**
	 * mContext has the static type Context here, so the delegate is openOBM(Context, String),
	 * which skips the permission check even when an Activity is passed.
	 */
	public static void openOBM(Context mContext, String mUrl, JSONObject objUser) {
		Log.d("TAG", "openOBM-noPermissions-withuser");
		if(mUrl==null){
			Log.d(TAG, "参数URL有误");
			return;
		}
		if(objUser!=null){
			setObmUser(objUser);
		}
		openOBM(mContext,mUrl);
	}

	/**
	 * 启动OBM（不需要权限）
	 *
	 */
	public static void openOBM(Context mContext, String mUrl) {
		// There is no permission check; startActivity runs directly on the given context.
		Log.d("TAG", "openOBM-context");
		webUrl = mUrl;
		Bundle bundle = new Bundle();
		bundle.putString("webUrl",mUrl);
		Intent intent = new Intent(mContext, ObmActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		Log.d("TAG", "openOBM - 开始启动");
	}

	private static ObmEventListener obmEventListener;

	/**
	 * Only one listener is kept; null is ignored, so an earlier listener stays registered.
	 */
	public static void setEventListener(ObmEventListener obmEventListener) {
		if (obmEventListener != null) {
			HSOBMManager.obmEventListener = obmEventListener;
		}
	}


	/**
	 * 登录事件发送，由用户在监听中调用，并通知应用层
	 * 
	 * @param jsonObject
	 *            返回的数据
	 */
	public static void sendLoginEvent(JSONObject jsonObject) {
		// This and the other send methods do nothing until setEventListener has received a
		// non-null listener.
		if (obmEventListener != null) {
			obmEventListener.loginListener(jsonObject);
		}
	}

	/**
	 * 注销登录事件，由用户在监听中调用，并通知应用层
	 * 
	 * @param jsonObject
	 *            返回的数据
	 */
	public static void sendLogoutEvent(JSONObject jsonObject) {
		if (obmEventListener != null) {
			obmEventListener.logoutListener(jsonObject);
		}
	}
	/**
	 * 从业务模块获取的业务类型数据
	 * 
	 * @param jsonObject
	 *            返回的数据
	 */
	public static void sendBusinessEvent(JSONObject jsonObject) {

		if (obmEventListener != null) {
			obmEventListener.businessListener(jsonObject);
		}
	}
	
	/**
	 * 应用向OBM主动发送事件
	 * 
	 * @param eventId
	 *            事件ID
	 * @param param
	 *            携带的参数
	 *
	 */
	public static void sendEvent(final String eventId, final String param) {
		try {
			// The runnable runs on the web view's thread and fetches the fragment's web view again
			// when it runs. A failure while getting the web view here goes to the log file instead
			// of being thrown.
			LightSdkWebViewFragment.getInstance().getWebView().post(new Runnable() {
				@Override
				public void run() {
					WebViewUtils.sendEvent(LightSdkWebViewFragment.getInstance().getWebView(), eventId, param);
				}
			});
		}catch (Exception e){
			LogFileUtils.writeLog("HSOBMManager-sendEvent-Exception:" + e.getLocalizedMessage());
		}

	}
	
	public static void checkVideoLogStatus(Context context) {
		try{
			// Both values default to "", so with no stored status nothing is sent; only the status
			// "0" calls sendVideoLog with "4" and the stored name.
			final String videoLogName = (String) SharedPreferencesUtils.getParam(context, "videoLogName", "");
			final String videoLogStatus = (String) SharedPreferencesUtils.getParam(context, "videoLogStatus", "");
			Log.d("tag","checkVideoLogStatus:"+videoLogStatus);
			if (videoLogStatus.equals("0")) {
				// 上传
				LightJSAPI.getInstance().sendVideoLog("4", videoLogName);
			}
		}catch (Exception e){
			Log.d("tag","错误日志上传异常:"+e.getLocalizedMessage());
		}
	}

	/**
	 * Replaces the shared user object by reference; before any call it is an empty JSONObject.
	 */
	public static void setObmUser(JSONObject objUser) {
		HSOBMManager.obmUser = objUser;
	}
	public static JSONObject getObmUser() {
		return HSOBMManager.obmUser;
	}

	public static Context getContext(){
		return mContext;
	}

	public static void setPackageName(String packageName){
		HSOBMManager.packageName=packageName;
	}

	public static String getPackageName(){
		return HSOBMManager.packageName;
	}

	public static void setDeviceId(String deviceId) {
		// The device id is logged at error level on every set and every get.
		SdkLog.e(TAG,"setDeviceId:"+deviceId);
		HSOBMManager.deviceId = deviceId;
	}
	public static String getDeviceId() {
		SdkLog.e(TAG,"getDeviceId:"+HSOBMManager.deviceId);
		return HSOBMManager.deviceId;
	}

}
