/*
 * Starts a face liveness check from a web page bridge and reports results back by broadcast.
 * initSDK takes an Activity and a JSON object and copies the credentials, name and ID number into
 * static fields. jumpToOnlineVerify then checks the two identity values and launches
 * FaceLivenessExpActivity for a result. The single instance from getInstance keeps the Activity,
 * and callJSFunc later sends a broadcast through it, so initSDK must run before callJSFunc.
 */
package com.wellebex.obmbaidu.JSAPI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.wellebex.obmbaidu.FaceLivenessExpActivity;
import com.wellebex.obmbaidu.log.SdkLog;

import org.json.JSONObject;

public class BaiduJSAPI {
    private Activity context;
    private static BaiduJSAPI mInstance;
    public static final String TAG = "baidu人脸活体识别";
    /**
     * 授权相关信息
     */
    public static String apiKey = "YOUR_API_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String licenseID ="YOUR_LICENSE_ID";
    public static String licenseFileName ="idl-license.face-android";
    public static String username;
    public static String idNumber;//身份证




    public void initSDK(Activity context,JSONObject paramJson){
        this.context = context;
        // 参数中含有密钥和身份信息，不写入日志
        SdkLog.d(TAG,"【initFaceSDK】");
        try {
            // optString gives an empty string for a missing key, so an absent name or idNo is
            // stopped by the emptiness checks in jumpToOnlineVerify rather than throwing here.
            apiKey = paramJson.optString("appid");
            secretKey = paramJson.optString("secret");
            licenseID = paramJson.optString("licence");
            username = paramJson.optString("name");
            idNumber = paramJson.optString("idNo");
            jumpToOnlineVerify();
        } catch (Exception e) {
            // Any failure in the block, including a null paramJson, is only printed, and the
            // caller gets no signal.
            e.printStackTrace();
        }


    }

    /**
     * The calling Activity receives the liveness result in onActivityResult under this request
     * code, 21.
     */
    public static final int BAIDU_FACE_REQUEST_CODE = 21;
    private void jumpToOnlineVerify() {
        if (TextUtils.isEmpty(username)) {
            showToast(context, "用户名不能为空");
            return;
        }
        if(TextUtils.isEmpty(idNumber)){
            showToast(context, "身份证不能为空");
            return;
        }
        Intent intent = new Intent(context, FaceLivenessExpActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("idnumber", idNumber);
        context.startActivityForResult(intent, BAIDU_FACE_REQUEST_CODE);
    }



    public static BaiduJSAPI getInstance() {
        // Locking on the shared TAG constant keeps concurrent first calls from creating two
        // instances.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new BaiduJSAPI();
            }
        }
        return mInstance;
    }


    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }

    /**
     * 发送广播；返回数据
     *
     * @param code       返回码
     * @param info       返回信息
     * @param result     返回数据
     * @param resultType 返回数据类型
     */
    private void sendBroadcastAction(String code, String info, String result, String resultType) {
        // Receivers must listen for this action; setPackage keeps the broadcast inside the app's
        // own package.
        Intent intent = new Intent("videoBroadcastReceiver");
        intent.setPackage(context.getPackageName());
        intent.putExtra("code", code);//返回响应码
        intent.putExtra("info", info);//返回响应信息
        intent.putExtra("result", result);//返回的数据
        intent.putExtra("resultType", resultType);//响应数据类型
        context.sendBroadcast(intent);
    }

    /**
     * js函数回调函数
     *
     * @param code   返回码
     * @param info   返回信息
     * @param result 返回数据
     */
    public void callJSFunc(String code, String info, String result) {
        sendBroadcastAction(code, info, result, "1");
    }

}
