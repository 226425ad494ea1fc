/*
 * Serves as the native side of a JavaScript bridge. Most public methods take a JSONObject of
 * request parameters, pass it to a vendor video, face or certificate helper or to a utility, and
 * reply through the IPluginCallback held in the static mPluginCallback. Because that callback is
 * shared, setPluginCallback must run before any request, and each reply goes to whichever callback
 * was set last; ping, bank-card and ID-card replies use callbacks stored separately. initVideo
 * records the vendor type, user name and log timestamp in static fields that logoutVideo and
 * callJSFunc read later. Most methods catch their own exceptions, reporting some through callError
 * and only logging others.
 */
package com.wellebex.obmbase.JSAPI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.cloudroom.JSAPI.CloudRoomJSAPI;
import com.wellebex.obmaliyun.JSAPI.AliyunJSAPI;
import com.wellebex.obmanychat.JSAPI.AnyChatJSAPI;
import com.wellebex.obmanychatzhongda.JSAPI.AnyChatAiJSAPI;
import com.wellebex.obmbaidu.JSAPI.BaiduJSAPI;
import com.wellebex.obmbase.Fragment.LightSdkWebViewFragment;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.obmbase.dialog.DialogTools;
import com.wellebex.obmbase.dialog.SelectDialog;
import com.wellebex.obmbase.entity.AppVersion;
import com.wellebex.obmbaidu.log.SdkLog;
import com.wellebex.obmbase.util.BaiduDwUtils;
import com.wellebex.obmbase.util.CAUtils;
import com.wellebex.obmbase.util.DateUtil;
import com.wellebex.obmbase.util.DownLoadPdfUtil;
import com.wellebex.obmbase.util.GPSUtils;
import com.wellebex.obmbase.util.HSOBMManager;
import com.wellebex.obmbase.util.ImgFileUtils;
import com.wellebex.obmbase.util.LogFileUtils;
import com.wellebex.obmbase.util.PingUtils;
import com.wellebex.obmbase.util.SharedPreferencesUtils;
import com.wellebex.obmbase.util.UpdateAppUtil;
import com.wellebex.obmbase.util.Util;
import com.wellebex.obmbase.util.WeChatUtils;
import com.wellebex.obmbase.util.WebViewUtils;
import com.wellebex.obmshenzhi.JSAPI.ShenZhiJSAPI;
import com.wellebex.obmshitong.JSAPI.ShiTongJSAPI;
import com.wellebex.tencentclouad.JSAPI.TencentCloudJSAPI;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances carry no per-object state: every field is static, so all callers share the same
 * callbacks and video session data whether or not they go through getInstance.
 */
public class LightJSAPI implements Serializable {
    private static final long serialVersionUID = -20171109123L;
    private static final String TAG = "obmbase LightJSAPI---";
    /**
     * Created lazily by getInstance; the field is public, so other code can also assign it
     * directly.
     */
    public static LightJSAPI mInstance = null;
    public static IPluginCallback bankcardCallBack; // 银行卡识别回调
    public static IPluginCallback idcardCallBack; // 身份证识别回调
    /**
     * Default reply channel used by nearly every request method; stays null until
     * setPluginCallback is called, and most methods then fail inside their own try blocks.
     */
    private static IPluginCallback mPluginCallback; // 基础回调
    public static IPluginCallback videoCallBack; // 视频回调
    public static IPluginCallback pingCallBack; // ping
    private static Boolean isExit = false; // 退出 视频
    /**
     * Set by initVideo and setVideoOperator, and read by logoutVideo to pick the vendor to log
     * out; an empty value is treated the same as "0".
     */
    private static String sdkType = ""; // 0 AnyChat，1 AnyChatAi，2 CloudRoom
    /**
     * Together with videoLogTime this forms the log file name "android-<user>-<time>.log"; both
     * start empty, so before initVideo runs the name is "android--.log".
     */
    public static String videoUserName = ""; // 视频日志文件名使用
    public static String videoLogTime = ""; // 视频日志文件名使用
    public static String sysInfo = "";// 设备信息

    /**
     * 获取本类对象，单例模式
     *
     * @return
     */
    public static LightJSAPI getInstance() {
        // The check and the assignment happen under one lock, so two threads calling at once still
        // get the same single instance.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new LightJSAPI();
            }
        }
        return mInstance;
    }


    /**
     * 基础回调设置
     *
     * @param callback
     */
    public void setPluginCallback(IPluginCallback callback) {
        // Replaces the shared callback for all later replies, including those from requests still
        // in flight on other threads, such as getCSR.
        mPluginCallback = callback;
    }

    /**
     * debug调试
     */
    public void log(String msg) {
        Log.d("tag:", "_log----:" + msg);
    }

    /**
     * 错误回调
     *
     * @param code
     * @param info
     */
    public void callError(String code, String info) {
        try {
            // If no callback has been set this throws, and the catch below only prints the stack
            // trace, so the error never reaches the page.
            mPluginCallback.sendFailInfoJavascript(null, code, info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 结果消息传递
     *
     * @param code   错误码
     * @param info   提示语
     * @param status 错误状态码
     * @param result json 字符串
     */
    public void callJSFunc(String code, String info, String status, String result) {
        // Wraps all four values as strings in one JSON object, for example code "0", info "ok",
        // status "1" and result "{}", and sends it with the flag set to true.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("info", info);
            json.put("status", status);
            json.put("result", result);
            Log.e(TAG, "结果：" + json.toString());
            mPluginCallback.sendSuccessInfoJavascript(json, true);
            // Every result is also passed to sendVideoLog with the current session's log name;
            // only codes "-1", "4" and "5" lead to an upload there.
            if (videoUserName != null && videoLogTime != null) {
                sendVideoLog(code, "android-" + videoUserName + "-" + videoLogTime + ".log");
            }
        } catch (Exception ex) {
            Log.d(TAG, "【callJSFunc】结果消息传递出错：" + ex.getMessage());
            callError("20204", ex.getMessage());
            ex.printStackTrace();
        }

    }


    /**
     * 视频入口
     * @param mObj
     */
    public void initVideo(JSONObject mObj) {
        Log.d(TAG, "initVideo---------" + mObj.toString());
        try {
            // Captures the current default callback for the video vendor to use, so the session
            // keeps reporting to it even if setPluginCallback is called again later.
            videoCallBack = mPluginCallback;
            // This local timestamp has 14 digits (year down to seconds). It is copied into the
            // static field below and into the request, so the vendor helper sees the same value
            // used in the log file name.
            String videoLogTime = DateUtil.dateFormat(new Date(), "yyyyMMddHHmmss");
            videoUserName = mObj.optString("userName");
            LightJSAPI.videoLogTime = videoLogTime;
            mObj.put("videoLogTime", videoLogTime);
            String log = "android-" + videoUserName + "-" + videoLogTime + ".log";
            Log.d("tag", "log:" + log);
            // Stores the log name with status "0" so the upload can be found later; sendObmEvent
            // with eventType "logSuccess" sets the status to "1".
            SharedPreferencesUtils.setParam(ObmActivity.getInstance(), "videoLogName", log);
            SharedPreferencesUtils.setParam(ObmActivity.getInstance(), "videoLogStatus", "0");
            LogFileUtils.d("tag", "【initVideo】创建日志:" + log);
            LogFileUtils.d("tag", "【initVideo】视频入口:" + mObj.toString());
            LogFileUtils.d("tag", "【initVideo】设备信息:" + sysInfo);
            // Keeps the screen on for the duration of the call; every path that does not start a
            // vendor SDK clears the flag again.
            handleWindowFlag(true);
            sdkType = mObj.optString("type");
            // A missing "type" gives an empty string from optString, which selects AnyChatJSAPI,
            // the same as "0"; "1" selects AnyChatAiJSAPI and "2" selects CloudRoomJSAPI.
            if (sdkType.equals("") || sdkType.equals("0")) {
                AnyChatJSAPI.getInstance().registered(ObmActivity.getInstance());
                AnyChatJSAPI.getInstance().initVideoSDK(mObj);
            } else if (sdkType.equals("2")) {
                CloudRoomJSAPI.getInstance().registered(ObmActivity.getInstance());
                CloudRoomJSAPI.getInstance().initVideoSDK(mObj);
            } else if (sdkType.equals("1")) {
                AnyChatAiJSAPI.getInstance().registered(ObmActivity.getInstance());
                AnyChatAiJSAPI.getInstance().initVideoSDK(mObj);
            } else {
                // An unknown type starts no SDK and sends no reply; it only undoes the
                // keep-screen-on flag set above.
                handleWindowFlag(false);
            }
        } catch (Exception ex) {
            LogFileUtils.d("tag", "【initVideo】视频入口出错:" + ex.getMessage());
            ex.printStackTrace();
            callError("10000", ex.getMessage());
            // Clears the flag so a failed start does not leave the screen held on.
            handleWindowFlag(false);
        }
    }

    /**
     * 退出视频入口
     * @param parm
     */
    public void logoutVideo(JSONObject parm) {
        LogFileUtils.d("tag", "【logoutVideo】退出视频:" + parm.toString());
        try {
            handleWindowFlag(false);
            // A type recorded by initVideo or setVideoOperator takes precedence over the one sent
            // with the logout request; the request's type is used only when nothing was recorded.
            if (sdkType.equals("")) {
                sdkType = parm.optString("type");
            }
            // An unknown type logs out nothing and sends no reply, though the keep-screen-on flag
            // has already been cleared.
            if (sdkType.equals("") || sdkType.equals("0")) {
                AnyChatJSAPI.getInstance().logout(parm);
            } else if (sdkType.equals("2")) {
                CloudRoomJSAPI.getInstance().logout(parm);
            } else if (sdkType.equals("1")) {
                AnyChatAiJSAPI.getInstance().logout(parm);
            }
        } catch (Exception ex) {
            LogFileUtils.d("tag", "【logoutVideo】退出视频出错:" + ex.getMessage());
            ex.printStackTrace();
            callError("10000", ex.getMessage());
        }
    }

    /**
     * 视频日志上传
     * @param status
     * @param name
     */
    public void sendVideoLog(final String status, final String name) {
        try {
            LogFileUtils.d("tag", "【sendVideoLog】：" + status);
            // Only result codes "-1", "5" and "4" trigger an upload; a null status throws here and
            // is caught by the outer block.
            if (status.equals("-1") || status.equals("5") || status.equals("4")) {
                // The no-argument Handler binds to the calling thread's Looper, so this method
                // must be called on a thread that has one, such as the main thread.
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogFileUtils.d("tag", "【sendVideoLog】上传日志：" + name);
                            JSONObject send = new JSONObject();
                            // Reads the whole log file and Base64-encodes it, then sends it to the
                            // page as an "uploadLogFile" event with file name, label "video" and
                            // the encoded data.
                            String filePath = LogFileUtils.getStorageDirectory(name);
                            String base64 = LogFileUtils.encodeBase64File(filePath);
                            send.put("file_name", name);
                            send.put("label_name", "video");
                            send.put("base", base64);
                            WebViewUtils.sendEvent(
                                    LightSdkWebViewFragment.getInstance().getWebView(),
                                    "uploadLogFile", send.toString());
                        } catch (Exception e) {
                            LogFileUtils.d("tag", "【sendVideoLog】上传日志出错：" + e.getMessage());
                        }
                    }
                };
                // The upload runs one second later, which gives the video SDK time to write its
                // last log lines before the file is read.
                handler.postDelayed(runnable, 1000);
            }
        } catch (Exception e) {
            LogFileUtils.d("tag", "【sendVideoLog】上传日志出错：" + e.getMessage());
        }

    }


    /**
     * 人脸识别
     *
     * @param mObj
     */
    public void faceVerify(final JSONObject mObj) {
        try {
            LogFileUtils.d("tag", "【faceVerify】人脸识别:" + mObj.toString());
            String whichCompany = mObj.optString("whichCompany");
            // Picks the face-verification helper by "whichCompany": "0" TencentCloudJSAPI, "1"
            // BaiduJSAPI, "2" AliyunJSAPI, "3" ShenZhiJSAPI. Any other value, including a missing
            // one, does nothing and sends no reply.
            if (whichCompany.equals("0")) {
                ObmActivity activity = ObmActivity.getInstance();
                TencentCloudJSAPI.getInstance().registered(activity);
                TencentCloudJSAPI.getInstance().initFaceSDK(mObj);
            } else if (whichCompany.equals("1")) {
                ObmActivity activity = ObmActivity.getInstance();
                BaiduJSAPI.getInstance().initSDK(activity, mObj);
            } else if (whichCompany.equals("2")) {
                ObmActivity activity = ObmActivity.getInstance();
                AliyunJSAPI.getInstance().initVideoSDK(activity, mObj);
            } else if (whichCompany.equals("3")) {
                ShenZhiJSAPI.getInstance().initFaceSDK(ObmActivity.getInstance(), mObj);
            }

        } catch (Exception ex) {
            LogFileUtils.d("tag", "【faceVerify】人脸识别出错:" + ex.getMessage());
            ex.printStackTrace();
            callError("10000", ex.getMessage());
        }
    }


    /**
     * 用户登录 SDK配置
     *
     * @param mObj
     */
    public void initShiTongTwoVideo(JSONObject mObj) {
        try {
            SdkLog.e("shitong", "【initShiTongTwoVideo】进入接口：" + mObj.toString());

            String userCode = mObj.optString("userName");
            ShiTongJSAPI.getInstance().setMyUserCode(userCode);

            String serverIp = mObj.optString("serverIp");
            String serverPort = mObj.optString("port");
            // Adds a colon only when a port is given: host "host" and port "8080" give
            // "host:8080", while an empty port gives just "host".
            String url = serverIp + (serverPort != null && !serverPort.equals("") ? ":" : "") + serverPort;
            ShiTongJSAPI.getInstance().setUrl(url);
            ShiTongJSAPI.getInstance().initVideoSDK(mObj, ObmActivity.getInstance());

            // Turns keep-screen-on on only after the SDK has started without throwing, unlike
            // initVideo, which sets it before starting.
            handleWindowFlag(true);
        } catch (Exception e) {
            e.printStackTrace();
            // Configuration errors are reported as a normal result with code "2" and status "6",
            // not through callError, so they also pass through sendVideoLog.
            callJSFunc("2", "配置不正确", "6", "");
            handleWindowFlag(false);
        }
    }

    private void handleWindowFlag(final boolean isAdd) {
        final Activity activity = ObmActivity.getInstance();
        // With no live activity the flag change is silently skipped rather than queued.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Window flags must be changed on the UI thread, and callers such as the vendor SDKs may
        // be on other threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdd) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置保持屏幕常亮
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 清除保持屏幕常亮
                }
            }
        });
    }
    /**
     * Static so distance helpers can report without holding an instance; it uses the current
     * default callback and throws if none is set.
     */
    public static void sendBDDistance(JSONObject jsonObject) {
        mPluginCallback.sendSuccessInfoJavascript(jsonObject);
    }

    /**
     * 获取百度当前定位
     *
     * @param jsonObject
     */
    public void getBDLocation(JSONObject jsonObject) {
        // Only starts location; the position is returned later through sendBDLocation, not by this
        // method.
        BaiduDwUtils.start(ObmActivity.getInstance().getApplicationContext());
    }

    /**
     * 拍摄照片（身份证、银行卡、其他类型照片）
     *
     * @param jsonObject
     */
    public void takePictures(JSONObject jsonObject) {
        Log.d("tag", "takePictures---------:" + jsonObject.toString());
        // 图片控件编号
        String picNo = jsonObject.optString("picNo");
        // 图片类型
        String picType = jsonObject.optString("imageboxType");
        // 页面按钮类型
        int buttonType = jsonObject.optInt("buttonType");
        // 是否允许相册选取照片
        int photoType = jsonObject.optInt("photoType");
        // 调用相机类型
        int cameraType = jsonObject.optInt("cameraType");
        int maxSize = jsonObject.optInt("maxSize");
        String photoName = jsonObject.optString("photoName");
        Log.d("tag", "cameraType---------" + cameraType);
        // Empties the image folder before each capture, so only files from the current capture are
        // there when the result is sent.
        ImgFileUtils.deleteFile(ImgFileUtils.getStorageDirectory());
        try {
            SelectDialog mainDialog = SelectDialog.getInstance();
            mainDialog.setPicNo(picNo);
            mainDialog.setPicType(picType);
            mainDialog.setButtonType(buttonType);
            mainDialog.setPhotoType(photoType);
            // optInt gives 0 when "maxSize" is missing, so the dialog keeps its own size limit
            // unless a positive value is sent.
            if (maxSize > 0) {
                mainDialog.setMaxSize(maxSize);
            }

            mainDialog.setCameraType(cameraType);
            // Gives the dialog this instance so it can call back into it, for example through
            // sendImgResult, when the photo is ready.
            mainDialog.setLightJSAPI(this);
            mainDialog.setPhotoName(photoName);
            mainDialog.showDialog(ObmActivity.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * 返回拍照结果
     *
     * @param result
     */
    public void sendImgResult(String result) {
        // A null callback or result is ignored with no reply, so the page waits with no answer.
        if (mPluginCallback != null && result != null) {
            try {
                Log.d("tag:", "----sendImgResult");
                JSONObject json = new JSONObject();
                json.put("result", result);
                mPluginCallback.sendSuccessInfoJavascript(json);
            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "20204", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回银行卡识别信息
     *
     * @param jsonObject
     */
    public void sendBankCard(JSONObject jsonObject) {
        try {
            Log.d("tag:", "----sendBankCard:" + jsonObject.toString());
            // Recognition results are dropped silently when no bank-card callback has been
            // registered.
            if (bankcardCallBack != null) {
                bankcardCallBack.sendSuccessInfoJavascript(jsonObject);
            }

        } catch (Exception e) { }
    }

    /**
     * 返回身份证识别信息
     *
     * @param jsonObject
     */
    public void sendIDCard(JSONObject jsonObject) {
        try {
            Log.d("tag:", "----sendIDCard:" + jsonObject.toString());
            if (idcardCallBack != null) {
                idcardCallBack.sendSuccessInfoJavascript(jsonObject);
            }

        } catch (Exception e) { }
    }

    /**
     * 返回百度定位信息
     *
     * @param jsonObject
     */
    public void sendBDLocation(JSONObject jsonObject) {
        try {
            Log.d("tag:", "----sendBDLocation:" + jsonObject.toString());
            // Exceptions here, including a missing callback, are swallowed, so a lost location
            // reply leaves no trace in the log.
            mPluginCallback.sendSuccessInfoJavascript(jsonObject);
        } catch (Exception e) { }
    }

    /**
     * 关闭APP
     *
     * @param jsonObject
     */
    public void closeApp(JSONObject jsonObject) {
        LightSdkWebViewFragment.getInstance().getActivity().finish();
    }

    /**
     * 生成证书请求数据
     *
     * @param jsonObject
     */
    public void getCSR(JSONObject jsonObject) {
        try {
            Log.i("tag", "getCSR---------------");
            LogFileUtils.writeLog("getCSR---------------");
            // Key generation runs on a background thread so the UI thread does not block; the
            // reply is sent from that thread.
            new Thread() {
                @Override
                public void run() {
                    // Prepares a Looper on the worker thread so that code it calls can create
                    // Handlers without throwing; the loop itself is never started.
                    Looper.prepare();
                    try {
                        String mCsr = CAUtils.createCSR(ObmActivity.getInstance());
                        String deviceTag = Util.getUniqueId(ObmActivity.getInstance());
                        JSONObject data = new JSONObject();
                        data.put("csr", mCsr);
                        data.put("device_tag", deviceTag);
                        Log.i("tag", "device_tag:" + deviceTag);
                        // Failures on the worker thread are only logged, so the page gets no error
                        // reply for a failed CSR.
                        mPluginCallback.sendSuccessInfoJavascript(data);
                    } catch (Exception ex) {
                        Log.d("tag:", "getCSR---Exception:" + ex.getLocalizedMessage());
                        LogFileUtils.writeLog("getCSR---Exception:" + ex.getLocalizedMessage());
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.i("tag:getCSR--Exception：", e.getLocalizedMessage());
            LogFileUtils.writeLog("getCSR---Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * 保存下发证书
     *
     * @param jsonObject
     */
    public void saveCert(JSONObject jsonObject) {
        try {
            String cert = jsonObject.optString("cert");
            String pwd = jsonObject.optString("pwd");
            String sn = jsonObject.optString("sn");
            JSONObject json = new JSONObject();
            // The outcome is reported as status "1" for saved and "0" for not saved; an exception
            // instead skips the reply and is only logged.
            boolean isSaveSuccess = CAUtils.saveCert(ObmActivity.getInstance(), cert, pwd, sn);
            if (isSaveSuccess) {
                json.put("status", "1");
            }else {
                json.put("status", "0");
            }
            mPluginCallback.sendSuccessInfoJavascript(json);
        } catch (Exception e) {
            Log.i("tag:saveCert--", e.getLocalizedMessage());
            LogFileUtils.writeLog("--- saveCert --- Exception--" + e.getLocalizedMessage());
        }
    }

    /**
     * 数据签名
     *
     * @param jsonObject
     */
    public void sign(JSONObject jsonObject) {
        Log.i("tag:", "--- 数据加密 --- 开始：" + jsonObject.toString());
        LogFileUtils.writeLog("--- 数据加密 --- 开始：" + jsonObject.toString());
        try {
            ObmActivity activity = ObmActivity.getInstance();
            String sn = jsonObject.optString("sn");
            JSONArray mContents = jsonObject.getJSONArray("content");
            JSONObject data = new JSONObject();
            JSONArray signResultArray = new JSONArray();
            String mJsonContent;
            // Without an installed certificate for this serial number, the user sees a dialog and
            // the method returns without sending any reply.
            boolean isHaveCert = CAUtils.isHaveCert(activity, sn);
            if (!isHaveCert) {
                DialogTools.showMessage(activity, "检测到您还没有安装证书，或证书已遗失，请安装证书");
                return;
            }
            Log.i("tag:", "--- 数据加密 --- 个数：" + mContents.length());
            LogFileUtils.writeLog("--- 数据加密 --- 个数：" + mContents.length());
            // Each entry is signed on its own and the signatures keep the input order, so
            // signData[i] belongs to content[i]; an empty array gives an empty signData.
            for (int i = 0; i < mContents.length(); i++) {
                mJsonContent = "";
                if (mContents.get(i) != null) {
                    mJsonContent = mContents.get(i).toString();
                }
                Log.i("tag:--- 数据加密 --- " + i + "原文：", mJsonContent);
                // Every entry, whether a string or a nested JSON value, is signed as its UTF-8
                // text form.
                String signData = CAUtils.sign(activity, mJsonContent, sn, "UTF-8");
                CAUtils.checkSign(activity, mJsonContent, signData, sn);
                signResultArray.put(signData);
            }
            Log.i("tag:", "--- 数据加密 --- 完成");
            LogFileUtils.writeLog("--- 数据加密 --- 完成");
            // Returns the signatures together with the serial number used, so the page can match
            // them to the certificate.
            data.put("signData", signResultArray);
            data.put("sn", sn);
            mPluginCallback.sendSuccessInfoJavascript(data);
        } catch (Exception e) {
            Log.i("tag:sign--", e.getLocalizedMessage());
            LogFileUtils.writeLog("--- 数据加密 --- Exception--" + e.getLocalizedMessage());

        }
    }
    /**
     * 开启网络监控
     *
     * @param jsonObject
     */
    public void showNetworkSpeed(JSONObject jsonObject) {
        Log.d("tag:", "【showNetworkSpeed】----请求开启网速监控------------");
        LightSdkWebViewFragment.getInstance().getNetWorkSpeedTwo();
    }
    /**
     * 发送obm相关事件
     *
     * @param jsonObject
     */
    public void sendObmEvent(JSONObject jsonObject) {
        try {
            Log.d("tag:", "----sendObmEvent:" + jsonObject.toString());
            String eventType = jsonObject.optString("eventType");
            JSONObject json = new JSONObject();
            // "login" and "logout" store the user before sending the event, so getOBMuser then
            // returns that request's data.
            if (eventType.equals("login")) { // 登录
                HSOBMManager.setObmUser(jsonObject);
                HSOBMManager.sendLoginEvent(jsonObject);
            } else if (eventType.equals("logout")) { // 登出
                HSOBMManager.setObmUser(jsonObject);
                HSOBMManager.sendLogoutEvent(jsonObject);
            } else if (eventType.equals("business")) { // 业务成功
                HSOBMManager.sendBusinessEvent(jsonObject);
            } else if (eventType.equals("jump")) {
                String url = jsonObject.optString("url"); // 跳转url地址
                String isDialog = jsonObject.optString("progress");
                LightSdkWebViewFragment.getInstance().loadUrl(url, isDialog);
            } else if (eventType.equals("logSuccess")) { // 日志上传成功
                SharedPreferencesUtils.setParam(ObmActivity.getInstance(), "videoLogStatus", "1");
            }
            // Every event type, including unknown ones, gets the same empty success reply once its
            // handling has not thrown.
            mPluginCallback.sendSuccessInfoJavascript(json);
        } catch (Exception e) {
            Log.i("tag:sendObmEvent--", e.getLocalizedMessage());
        }
    }
    /**
     * 获取app包名
     *
     * @param jsonObject
     */
    public void getAppPackageName(JSONObject jsonObject) {
        try {
            String packageName = HSOBMManager.getPackageName();
            JSONObject json = new JSONObject();
            json.put("packageName", packageName);
            Log.e("tag", "结果：" + packageName);
            mPluginCallback.sendSuccessInfoJavascript(json, true);

        }catch (Exception e){
            Log.e("tag", "获取包名失败" + e.getMessage());
        }
    }
    /**
     * 获取当前app版本
     *
     * @param jsonObject
     */
    public void getAppVersion(JSONObject jsonObject) {
        try {
            // Reads versionName from the package manager; a lookup failure is only printed and
            // sends no reply.
            String version = ObmActivity.getInstance().getPackageManager().getPackageInfo(ObmActivity.getInstance().getPackageName(), 0).versionName;
            Log.d("tag", "当前OBM版本：" + version);
            JSONObject json = new JSONObject();
            json.put("AppVersion", version);
            mPluginCallback.sendSuccessInfoJavascript(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 获取用户信息
     *
     * @param jsonObject
     */
    public void getOBMuser(JSONObject jsonObject) {
        try {
            Log.d("tag:", "----getOBMuser");
            JSONObject obmUser = HSOBMManager.getObmUser();
            mPluginCallback.sendSuccessInfoJavascript(obmUser);
        } catch (Exception e) { }
    }
    /**
     * 获取计算距离
     *
     * @param jo
     */
    public void getBDDistance(JSONObject jo) {
        Log.d("tag", jo.toString());
        try {
            String type = jo.optString("type");
            JSONArray positions = jo.getJSONArray("positions");
            // An empty positions array sends no reply at all; a missing one throws in getJSONArray
            // and goes to callError.
            if (positions != null &&positions.length() > 0) {
                // 获取距离
                if (type.equals("1")) {
                    GPSUtils.compute(ObmActivity.getInstance().getApplicationContext(), positions);
                } else if (type.equals("2")) {
                    BaiduDwUtils.getDistance(ObmActivity.getInstance().getApplicationContext(), positions, type);
                } else if (type.equals("3")) {
                    BaiduDwUtils.getDistance(ObmActivity.getInstance().getApplicationContext(), positions, type);
                } else { // 其他类型距离返回 -1
                    // For types other than 1, 2 and 3, each position is marked with
                    // drivingDistance -1 and returned at once. For example, two positions come
                    // back as distances with both set to -1.
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < positions.length(); i++) {
                        JSONObject object = positions.getJSONObject(i);
                        object.put("drivingDistance", -1);
                    }
                    jsonObject.put("distances",positions);
                    sendBDDistance(jsonObject);
                }
            }
        } catch (Exception e) {
            callError("10000", e.getMessage());
        }

    }
    /**
     * 获取ping时间
     *
     * @param jsonObject
     */
    public void getNetworkDelayTime(JSONObject jsonObject) {
        try {
            Log.d("tag", "数据源：" + jsonObject.toString());
            // Keeps the callback in effect at request time, so callPingBack still answers this
            // caller if setPluginCallback changes before the ping finishes.
            pingCallBack = mPluginCallback;
            PingUtils.ping(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ping回调
     * @param jsonObject
     */
    public static void callPingBack(JSONObject jsonObject) {
        Log.d("tag", "【callPingBack】" + jsonObject.toString());
        // Throws if no ping has been requested yet, because pingCallBack is only set by
        // getNetworkDelayTime.
        pingCallBack.sendSuccessInfoJavascript(jsonObject);
    }

    /**
     * 唤起微信小程序
     *
     * @param jsonObject
     */
    public void openWechatMiniProgram(JSONObject jsonObject) {
        try {
            Log.d("tag:", "【openWechatMiniProgram】被调用:" + jsonObject.toString());
            String mAppId = jsonObject.optString("appId");
            String mMmId = jsonObject.optString("wechatMmId");
            String mPath = jsonObject.optString("path");
            Log.d("tag:", "【openWechatMiniProgram】path：" + mPath);
            WeChatUtils.registerApp(ObmActivity.getInstance(), mAppId);
            // The WeChat app is registered first, then asked to open the mini program; the outcome
            // is returned as code "0" for opened or "-1" otherwise.
            boolean isSuccess = WeChatUtils.openWechatMM(ObmActivity.getInstance(), mAppId, mMmId, mPath);
            JSONObject json = new JSONObject();
            if (isSuccess) {
                json.put("code", "0");// 成功
            } else {
                json.put("code", "-1");// 失败
            }
            Log.d("tag", "result:" + json.toString());
            mPluginCallback.sendSuccessInfoJavascript(json);
        } catch (Exception e) {
            callError("10000", e.getMessage());
        }
    }

    /**
     * 使用外部浏览器打开网址
     *
     * @param jsonObject
     */
    public void openInBrowser(JSONObject jsonObject) {
        try {
            JSONObject json = new JSONObject();
            Uri uri = Uri.parse(jsonObject.optString("url"));
            // ACTION_VIEW lets the system choose an app for the URL; if none can handle it,
            // startActivity throws and the error is only logged, with no reply.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ObmActivity.getInstance().startActivity(intent);
            mPluginCallback.sendSuccessInfoJavascript(json);
        } catch (Exception e) {
            Log.i("tag:openInBrowser--", e.getLocalizedMessage());
            LogFileUtils.writeLog("--- openInBrowser --- Exception--" + e.getLocalizedMessage());
        }
    }

    /**
     * 下载pdf
     *
     * @param jsonObject
     */
    public void downloadPdf(JSONObject jsonObject) {
        Log.d("tag", "【downloadPdf】 下载pdf：" + jsonObject.toString());
        try {
            String mStrPdf = jsonObject.optString("pdfbase64"); // 获取base64的值
            String mFilePath = jsonObject.optString("pdfName"); // 获取文件路径和名称
            // The Base64 content and target name are passed on unchanged; nothing is sent back to
            // the page by this method.
            DownLoadPdfUtil.startDownloadPdf(mStrPdf, mFilePath); // 调用下载工具
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示版本更新弹框
     *
     * @param jsonObject
     */
    private void checkVersion(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // Copies the four version fields, using empty strings for missing keys, and hands
                // them to UpdateAppUtil to show the update prompt.
                AppVersion appVersion = new AppVersion();
                appVersion.versionCode = jsonObject.optString("versionCode");
                appVersion.versionName = jsonObject.optString("versionName");
                appVersion.downLoadUrl = jsonObject.optString("downLoadUrl");
                appVersion.description = jsonObject.optString("description");
                UpdateAppUtil.init(ObmActivity.getInstance(), appVersion);
            } catch (Exception ex) {
                Log.i("tag:checkVersion--", ex.getLocalizedMessage());
                LogFileUtils.writeLog("--- checkVersion --- Exception--" + ex.getLocalizedMessage());
            }

        }

    }
    /**
     * 检查证书状态
     *
     * @param jsonObject
     */
    public void checkCertStatus(JSONObject jsonObject) {
        try {
            JSONObject json = new JSONObject();
            JSONArray sns = jsonObject.getJSONArray("sn");
            int isHaveCount = 0;
            // Checks every serial number in turn and counts those with an installed certificate.
            for (int i = 0; i < sns.length(); i++) {
                String sn = sns.get(i).toString();
                boolean isHaveCert = CAUtils.isHaveCert(ObmActivity.getInstance(), sn);
                if (isHaveCert) {
                    isHaveCount++;
                    // 证书存在时,返回代码相同的序列号
                    json.put("sn", sn);
                }
            }
            // The reply carries the last serial number found, for example ["A","B"] with both
            // installed gives sn "B" and status "1"; with none found, sn is set to an empty string
            // and status to "0".
            if (isHaveCount > 0) {
                json.put("status", "1");
            }else {
                json.put("status", "0");
                json.put("sn", "");
            }
            mPluginCallback.sendSuccessInfoJavascript(json);
        } catch (Exception e) {
            Log.i("tag:checkCertStatus--", e.getLocalizedMessage());
            LogFileUtils.writeLog("--- checkCertStatus --- Exception--" + e.getLocalizedMessage());
        }
    }

    /**
     * 关闭浏览器窗口
     *
     * @param jsonObject
     */
    public void closeWin(JSONObject jsonObject) {
        LightSdkWebViewFragment.getInstance().getActivity().finish();
    }

    /**
     * 清除图片文件夹所有内容
     *
     * @param jsonObject
     */
    public void cleanImage(JSONObject jsonObject) {
        ImgFileUtils.deleteFile(ImgFileUtils.getStorageDirectory());
    }

    /**
     * 将日志写入OBMSDK
     *
     * @param jsonObject
     */
    public void writeLogToOBMSDK(JSONObject jsonObject) {
        try {
            LogFileUtils.d("tag" , "【writeLogToOBMSDK】H5日志:" + jsonObject.toString());
        } catch (Exception ex) {
            LogFileUtils.d("tag" , "【writeLogToOBMSDK】H5日志写入出错:" + ex.getMessage());
        }
    }

    /**
     * 删除指定日志文件夹内容
     *
     * @param jsonObject
     */
    public void cleanLog(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.optString("name") != null) {
                // The name from the request is resolved inside the log storage folder; the result
                // is checked below before anything is deleted.
                String path = LogFileUtils.getStorageDirectory(jsonObject.optString("name"));
                // Deletes only when the resolved path lies inside the log folder, so names such as
                // "../x" that resolve outside it are ignored.
                if (isInLogDirectory(path)) {
                    LogFileUtils.deleteFile(path);
                }
            }
        }
    }

    private boolean isInLogDirectory(String path) {
        try {
            // Canonical forms remove ".." parts and symbolic links, so both paths compare as real
            // locations.
            File base = new File(LogFileUtils.getStorageDirectory("")).getCanonicalFile();
            // Walks from the target up through its parents; for base /logs, /logs/a.log matches at
            // its parent, while /other/a.log reaches the root without a match and returns false.
            for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取系统信息
     *
     * @param jsonObject
     */
    public void getSysInfo(JSONObject jsonObject) {
        try {
            JSONObject sysInfo = Util.getSysInfo(ObmActivity.getInstance());
            // Caches the device info as text so initVideo can write it into the video log; if this
            // has not run first, initVideo logs an empty string.
            LightJSAPI.sysInfo = sysInfo.toString();
            mPluginCallback.sendSuccessInfoJavascript(sysInfo);
        } catch (Exception e) {
            Log.i("tag:getSysInfo--", e.getLocalizedMessage());
            LogFileUtils.writeLog("--- getSysInfo --- Exception--" + e.getLocalizedMessage());
        }
    }

    /**
     * 获取设备id
     *
     * @param jsonObject
     */
    public void getDeviceId(JSONObject jsonObject) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", HSOBMManager.getDeviceId());
            // The reply is sent before logging, so a failure while logging cannot stop the page
            // from getting the device id.
            mPluginCallback.sendSuccessInfoJavascript(json, true);
            SdkLog.e(TAG, "getDeviceId deviceId：" + HSOBMManager.getDeviceId());
        } catch (Exception e) {
            SdkLog.e(TAG, "getDeviceId 获取设备id失败" + e.getMessage());
        }

    }

    /**
     * 配置视频第三方厂商
     * 0-anychat
     *
     * @param jsonObject
     */
    public void setVideoOperator(JSONObject jsonObject) {
        try {
            // Records the vendor type for later logoutVideo calls; only the AnyChatJSAPI type ("0"
            // or empty) gets operator configuration, and other types are stored without further
            // action.
            sdkType = jsonObject.optString("type");
            if (sdkType == null || sdkType.equals("") || sdkType.equals("0")) {
                AnyChatJSAPI.getInstance().setOperatorConfig(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFileUtils.d("tag" , "【setVideoOperator】设置出错:" + e.getMessage());
        }
    }
}
