/*
 * Starts a bank-card scan as soon as it is created, turns the recognised card into a JSON message
 * for the web page bridge, and then closes. onCreate calls setHHSDK, which fills an Intent with
 * screen options and two image output paths and starts ISCardScanActivity under REQ_CODE_CAPTURE.
 * onActivityResult reads the ResultData. It either builds {type:1, bankCardInfo:{...}} and hands
 * it to LightJSAPI.sendBankCard, or shows a failure dialog through LightSdkWebViewFragment. The OK
 * and cancel branches for this request both end in finish, and onRestart finishes too.
 */
package com.wellebex.obmbase.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.wellebex.obmbase.Fragment.LightSdkWebViewFragment;
import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.util.HSOBMManager;
import com.wellebex.obmbase.util.ImageUtil;
import com.wellebex.obmbase.util.ImgFileUtils;
import com.intsig.ccrengine.CCREngine;
import com.intsig.ccrengine.CommonUtil;
import com.intsig.ccrengine.ISCardScanActivity;

import org.json.JSONObject;

/**
 * 适配慧和SDK
 */
public class BankCardHhActivity extends Activity {

    /**
     * Request code checked in onActivityResult, so only the answer from this scan is handled.
     */
    private final int REQ_CODE_CAPTURE = 2034;
    /**
     * Output directory for the scanner's images; each file name below is appended to it, e.g.
     * HH_DIR_IMG + "/image/" + "bankcard_trimed.jpg".
     */
    private static final String DIR_IMG_RESULT = ImgFileUtils.HH_DIR_IMG+ "/image/";
    private static final String BANKCARD_TRIMED_IMG = "bankcard_trimed.jpg";
    private static final String BANKCARD_ORIGINAL_IMG = "bankcard_origianl.jpg";
    private final String TAG = "tag:BankCardHh:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("tag", "BankCardHhActivity-----------");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hsobm_bankcard_layout);
        // init does nothing, so the scan screen is launched straight from onCreate.
        init();
        setHHSDK();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("tag", "---------------onResume----------");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("tag", "---------------onPause----------");

    }

    private void init() {

    }
    /**
     * 启动银行卡扫描界面，更多参数请参考{@link ISCardScanActivity}
     */
    private void setHHSDK() {
// 设置跳转的Activity
        Intent intentScan = new Intent(this, ISCardScanActivity.class);
// 识别区域各状态下的颜色设置
        intentScan.putExtra("EXTRA_KEY_COLOR_MATCH", Color.RED);
        intentScan.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.GREEN);

// 扫描界面上边提示语设置
        intentScan.putExtra("EXTRA_KEY_TIPS", "请将银行卡放在框内识别");

// 授权码
        intentScan.putExtra("EXTRA_KEY_APP_KEY", HSOBMManager.APP_KEY_HH);

// 是否需要银行卡卡号的图片
        intentScan.putExtra("EXTRA_KEY_GET_NUMBER_IMG", true);

// 扫描视图相对于屏幕的方向
        intentScan.putExtra("EXTRA_KEY_ORIENTATION", "ORIENTATION_HORIZONTAL");

// 识别处理后的图片的保存路径
        intentScan.putExtra("EXTRA_KEY_GET_TRIMED_IMG", DIR_IMG_RESULT + BANKCARD_TRIMED_IMG);

// 识别处理前的整张原始图片的保存路径
        intentScan.putExtra("EXTRA_KEY_GET_ORIGINAL_IMG", DIR_IMG_RESULT + BANKCARD_ORIGINAL_IMG);

// 是否显示关闭按钮
        intentScan.putExtra("EXTRA_KEY_SHOW_CLOSE", true);

// 提示语的字体大小
        intentScan.putExtra("EXTRA_KEY_TIPS_FONT_SIZE", 23);

// 提示语文字的颜色
        intentScan.putExtra("EXTRA_KEY_TIPS_FONT_COLOR", Color.WHITE);

// 截屏安全标志
        intentScan.putExtra("EXTRA_KEY_BOOL_FLAG_SECURE", true);
        // The scanner's answer comes back to onActivityResult with this request code.
        startActivityForResult(intentScan, REQ_CODE_CAPTURE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tag", "------------------onActivityResult-----------------------");
        Log.d(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
        CCREngine.ResultData resultData;
        try {
            // A null data here throws, and the catch below closes the activity
            // without any dialog.
            if (resultCode == RESULT_OK && requestCode == REQ_CODE_CAPTURE) {
                resultData = (CCREngine.ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
                // A positive code counts as success; a missing ResultData or a code of zero or
                // below goes to the failure dialog.
                if (resultData != null && resultData.getCode() > 0) {// 识别成功
                    JSONObject responseJson = new JSONObject();
                    responseJson.put("type", 1);

                    JSONObject jsonObjectBody = new JSONObject();
                    // Joins the bank name and its id into one string shaped as "Name(Id)".
                    String bankName = resultData.getCardInsName() + "(" + resultData.getCardInsId() + ")";// 开户行
                    jsonObjectBody.put("bankName",bankName);
                    // Spaces are stripped, so "1234 5678" is sent as "12345678".
                    jsonObjectBody.put("cardNum", resultData.getCardNumber().replace(" ", ""));// 设置卡号
                    jsonObjectBody.put("cardName", resultData.getCardHolderName());// 设置卡主
                    jsonObjectBody.put("cardType", resultData.getBankCardType());// 设置卡类型
                    jsonObjectBody.put("validDate",resultData.getCardValidThru());
                    // Loads the image file at the path the scanner reports and passes it to
                    // getZoomImageBase64 with 500.0; the original image is handled the same way
                    // two lines below.
                    String cardNumImg = ImageUtil.getZoomImageBase64(ImageUtil.getSDCardImg(resultData.getTrimImagePath()), 500.0);
                    jsonObjectBody.put("cardNumImg",cardNumImg);
                    String fullImg = ImageUtil.getZoomImageBase64(ImageUtil.getSDCardImg(resultData.getOriImagePath()), 500.0);
                    jsonObjectBody.put("fullImg",fullImg);
                    responseJson.put("bankCardInfo",jsonObjectBody);
                    LightJSAPI.getInstance().sendBankCard(responseJson);
                } else {// 识别失败
                    LightSdkWebViewFragment.getInstance().dialog("识别失败,请重新选择");
                }
                // Runs after both success and the failure dialog, so the activity closes either
                // way.
                this.finish();


            } else if (resultCode == RESULT_CANCELED && requestCode == REQ_CODE_CAPTURE) {// 识别失败
                Log.d(TAG, "识别失败或取消，请参考返回错误码说明");
                // A cancel without data closes silently. Otherwise the error code defaults to 0
                // when the extra is absent, and CommonUtil.commentMsg supplies its text.
                if (data != null) {
                    int errorCode = data.getIntExtra("EXTRA_KEY_RESULT_ERROR_CODE", 0);
                    LightSdkWebViewFragment.getInstance().dialog("识别失败" + errorCode + "," + CommonUtil.commentMsg(errorCode));
                }
                this.finish();
            }
        } catch (Exception e) {
            // Any exception, from JSON building, image loading or a null data, closes the activity
            // without sending a result.
            this.finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("tag", "---------------onRestart----------");
        // Coming back after being stopped, such as when the scan screen closes, ends this activity
        // as well, so its own layout is never left showing.
        this.finish();
    }

}
