/*
 * Hosts an H5 page in the WebView supplied by the base fragment. When the view is created it reads
 * "webUrl" and "server_url" from the hosting activity's intent extras, configures the WebView,
 * attaches a JavaScript bridge named "android", loads the page, runs a version check against the
 * server address and takes over the back key. The most recently created fragment is kept in a
 * static field, and the speed handler calls back through it via getInstance. The second
 * network-speed method pushes each reading to the page as a "getNetworkSpeed" event and
 * rebroadcasts it on the "obmanychatBroadcast" action; onDestroy unregisters the receivers and
 * stops that sampling.
 */
package com.wellebex.obmbase.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.wellebex.obmanychat.utils.ObmAnychatReceiver;
import com.wellebex.obmbase.dialog.DialogTools;
import com.wellebex.obmbase.inetrfaces.JavaScriptinterface;
import com.wellebex.obmbase.util.MyWebGMUFragment;
import com.wellebex.obmbase.util.NetWorkSpeedUtils;
import com.wellebex.obmbase.util.TrafficInfo;
import com.wellebex.obmbase.util.UpdateAppUtil;
import com.wellebex.obmbase.util.Util;
import com.wellebex.obmbase.util.VideoBroadcastReceiver;
import com.wellebex.obmbase.util.WebViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LightSdkWebViewFragment extends MyWebGMUFragment {

    private final String TAG = "tag:LightSdkWebViewFragment";
    /**
     * Set in onCreateContentView, so it points at the latest fragment whose view was built, not
     * necessarily this one.
     */
    private static LightSdkWebViewFragment instance;
    private AlertDialog alertDialog;
    /**
     * Static and replaced on every setBroadcast call, so onDestroy unregisters whichever receiver
     * was registered last.
     */
    private static VideoBroadcastReceiver videoBroadcastReceiver;
    private static ObmAnychatReceiver obmAnychatReceiver;
    private String web_url;
    private ProgressDialog m_pDialog;
    private String appCacheDir = "";
    /**
     * Read from the "server_url" intent extra; checkAppVersion only uses it when it is longer than
     * 20 characters.
     */
    private String server_url = "";//服务器地址
    boolean isLoadFinish = false;//是否加载完成  true加载完成 false加载未完成
    /**
     * Latest reading from TrafficInfo, expected as "download,upload" text; sendNetworkSpeed needs
     * at least two comma-separated parts.
     */
    private String speedResultStr = "";
    private TrafficInfo speed;
    private Handler speedHandler;
    /**
     * Stops getNetWorkSpeedTwo from registering twice and tells onDestroy whether the speed
     * receiver and sampler need stopping.
     */
    private boolean isSpeed = false;

    /**
     * Dismisses any earlier warning first, so at most one of these dialogs is on screen; pressing
     * OK finishes the host activity.
     */
    private void alertDialog(String msg) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog.cancel();
        }
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("警告")
                .setMessage("访问地址异常，请检查！" + msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();
        // Applied after show(), so a tap outside the dialog cannot close it without the activity
        // finishing.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public static LightSdkWebViewFragment getInstance() {
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean safelyControl(String culUrl, String newUrl) {
        if (mWebView != null) {
            if (newUrl.indexOf("file://") != -1 || newUrl.indexOf("../") != -1) {
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.getSettings().setAllowFileAccess(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                    mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                }
                return false;
            } else {
                // For example, an index_url ending in "index.html#/home" yields a base that ends
                // at "index.html"; the result is only logged.
                String baseUrl = index_url;
                if (baseUrl.indexOf("#") != -1) {
                    baseUrl = index_url.substring(0, index_url.indexOf("#"));
                }
                Log.d("tag", "baseUrl:" + baseUrl);
            }
        }
        return true;
    }

    /**
     * The check and install endpoints are formed by appending "/getAppVersion" and
     * "/getAppInstall" to server_url.
     */
    public void checkAppVersion() {
        //检查移动应用版本(参数三:检测版本地址 ;参数四:应用安装地址)
        if (!server_url.equals("") && server_url.length() > 20) {
            UpdateAppUtil.init(getActivity(), null, server_url + "/getAppVersion", server_url + "/getAppInstall");
        }
    }

    /**
     * The positive button, labelled cancel, only dismisses; the negative button, labelled confirm,
     * finishes the activity and then ends the whole process with System.exit(0).
     */
    @Override
    public void close() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("是否要退出当前业务系统？");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                getActivity().finish();
                System.exit(0);
            }
        });
        builder.create().show();
    }

    /**
     * Both buttons only dismiss, so this dialog just shows information and returns no choice.
     */
    public void dialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 从传入数据中获取地址
     */
    public String getDataUrl(Object object) {
        // A String is returned unchanged; for a JSONObject the "url" value is read from a copy
        // built from its text. Null input, any other type, a missing key or a parse error all end
        // in the final return of "".
        String dataUrl = "";
        try {
            // 判断传递来的数据是否为空
            if (object != null) {
                // 判断是否为字符串
                if (object instanceof String) {
                    return object.toString();
                } else if (object instanceof JSONObject) { // 判断是否为jsonobject
                    //判断h5页面是否存在指定数据
                    JSONObject jsonObject = new JSONObject(object.toString());
                    dataUrl = jsonObject.getString("url");
                    if (dataUrl != null && dataUrl != "") {
                        return dataUrl;
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取网络速度方式一
     */
    public void getNetWorkSpeedOne() {
        // Each call creates a new NetWorkSpeedUtils; its readings come back to netWorkHandler as
        // messages with what == 100 and are shown as toasts.
        new NetWorkSpeedUtils(getActivity(), netWorkHandler).startShowNetSpeed();
    }

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * constructs the fragment.
     */
    private Handler netWorkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Toast.makeText(getActivity(), "当前网速： " + msg.obj, Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取网络速度方式二
     */
    public void getNetWorkSpeedTwo() {
        try {
            if (isSpeed) { // 已在监听，不再重复注册
                return;
            }
            // The flag is set before registration, so a repeat call returns early even if
            // registration below throws.
            isSpeed = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("obmanychatBroadcast");
            obmAnychatReceiver = new ObmAnychatReceiver();
            getActivity().registerReceiver(obmAnychatReceiver, filter);
            // The sampler is created only once per fragment. Each what == 1 message stores msg.obj
            // as text and is forwarded through getInstance(), which is the latest fragment.
            if (speedHandler == null) {
                speedHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            speedResultStr = "" + msg.obj;
                            getInstance().sendNetworkSpeed();
                        }
                        super.handleMessage(msg);
                    }
                };
                // The sampler is given this app's uid, as returned by Util.getUid.
                speed = new TrafficInfo(getActivity(), speedHandler, Util.getUid(getActivity()));
                speed.startCalculateNetSpeed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取网址参数地址
     */
    public String getParamsUrl() {
        String weburl = "";
        // Requires the intent to carry extras; getExtras() returns null when it has none, and then
        // bundle.getString throws NullPointerException.
        Bundle bundle = getActivity().getIntent().getExtras();
        // 判断是否获取到参数
        weburl = bundle.getString("webUrl");
        if (weburl != null && weburl != "") {
            Log.d("tag", "weburl:" + weburl);
        } else {
            weburl = "";
            Log.d("tag", "weburl 参数为空");
        }
        return weburl;
    }

    /**
     * 获取服务地址
     */
    public String getServerUrl() {
        String url = "";
        Bundle bundle = getActivity().getIntent().getExtras();
        url = bundle.getString("server_url");
        if (url != null && url != "") {
            Log.d("tag", "server_url:" + url);
        } else {
            url = "";
            Log.d("tag", "server_url 参数为空");
        }
        return url;
    }


    @Override
    public void loadUrl(String url) {
        // Both fields are updated so that safelyControl's base URL and the loaded page agree; the
        // load runs at once on the calling thread, with no progress dialog.
        index_url = url;
        web_url = url;
        getWebView().loadUrl(web_url);
    }


    @Override
    public void onBackButtonClicked(View v) {
        Log.d("tag", "onBackButtonClicked:进来了");
    }

    @Override
    protected void onInitPage() {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates the view and mWebView, so this call must come before any of the
        // settings below.
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        instance = this;

        //视频广播
        setBroadcast();

        WebSettings settings = mWebView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置可以支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // This is 5 * 1024 * 1024 = 5,242,880 bytes. The app cache is still turned off below, and
        // LOAD_NO_CACHE makes each load fetch from the network.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);// 5MB
        appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCacheDir);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //获取地址
        index_url = getParamsUrl();
        //获取服务地址
        server_url = getServerUrl();
        web_url = index_url;
        mWebView.addJavascriptInterface(
                new JavaScriptinterface(getActivity(), mWebView, web_url), "android");
        mWebView.loadUrl(web_url);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        //检测版本
        checkAppVersion();

        //监听键盘
        setListen();
        return view;
    }

    @Override
    public void onDestroy() {
        //广播销毁
        try {
            // Each unregister is wrapped so that a failure, for example a receiver that was never
            // registered, cannot skip super.onDestroy().
            try {
                getActivity().unregisterReceiver(videoBroadcastReceiver);
            } catch (Exception e) {
            }
            if (isSpeed) {
                isSpeed = false;
                getActivity().unregisterReceiver(obmAnychatReceiver);
                speed.stopCalculateNetSpeed();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public Object onMessage(String event, Object data) {
        // data must be non-null, because toString() is called on it before the base class is
        // reached.
        Log.d("tag", "onMessage---id:" + event + "--data:" + data.toString());
        return super.onMessage(event, data);
    }

    /**
     * On KitKat and later this turns on remote debugging for every WebView in the process, not
     * only this one.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * 实时发送网速，供h5使用
     */
    public void sendNetworkSpeed() {
        try {
            if (speedResultStr != null && speedResultStr != "") {
                String[] speedSplit = speedResultStr.split(",");
                if (speedSplit.length > 1) {
                    JSONObject json = new JSONObject();
                    json.put("downloadSpeed", speedSplit[0] + "KB/s");
                    json.put("uploadSpeed", speedSplit[1] + "KB/s");
                    //发送实时上传、下载网路速度
                    WebViewUtils.sendEvent(mWebView, "getNetworkSpeed", json.toString());
                    sendSpeedBroadcast();
                }
            }
        } catch (JSONException e) {
        }
    }

    //发送广播
    public void sendSpeedBroadcast() {
        Intent intent = new Intent("obmanychatBroadcast");
        intent.putExtra("type", "netWorkSpeed");
        intent.putExtra("speeds", speedResultStr);
        getActivity().sendBroadcast(intent);
    }

    //视频广播
    public void setBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("videoBroadcastReceiver");
        videoBroadcastReceiver = new VideoBroadcastReceiver();
        getActivity().registerReceiver(videoBroadcastReceiver, filter);
    }

    //监听键盘
    public void setListen() {
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // 后退键的处理逻辑
                    Log.d("tag", "onKey:进来了");
                    WebViewUtils.sendKeyBackEvent(getActivity(), mWebView);
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_BACK; // 其他按键交给网页
            }
        });
    }

    /**
     * The activity is captured in a final local so the click handler uses the activity that
     * existed when the dialog was built. If the location settings screen cannot be resolved, the
     * handler falls back to the general settings screen.
     */
    public void setLocationConfig() {
        // 跳转GPS设置界面
        final Activity activity = getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage("当前的手机位置服务设置项无法获取到定位信息，建议设置成高精确度模式，是否立即前往设置？")
                .setTitle("位置服务设置");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 显示等待对话框
     */
    public void showProgressDialog() {
        // Only creates a dialog when none is showing, so repeated calls during one navigation do
        // not stack dialogs; resetting isLoadFinish marks the load as pending.
        if (m_pDialog == null || !m_pDialog.isShowing()) {
            m_pDialog = DialogTools.ProgressDialogWithClose(getActivity(), "跳转中 请稍后...");
            isLoadFinish = false;
        }
    }

    /**
     * Only isDialog equal to "1" shows the progress dialog and calls setHandler, and a null
     * isDialog throws.
     */
    public void loadUrl(String url, String isDialog) {
        index_url = url;
        web_url = url;
        if (isDialog.equals("1")) {
            showProgressDialog();
            setHandler();
        }
        // The load is posted to the WebView's queue, so it runs later on the UI thread and reads
        // web_url at that moment; if another loadUrl changes the field first, the later URL is
        // loaded.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl(web_url);
            }
        });
    }

    /**
     * Reloads the URL from the intent extras and always shows the progress dialog.
     */
    public void loadUrl() {
        index_url = getParamsUrl();
        Log.d("tag", index_url);
        web_url = index_url;
        showProgressDialog();
        setHandler();
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl(web_url);
            }
        });
    }
}
