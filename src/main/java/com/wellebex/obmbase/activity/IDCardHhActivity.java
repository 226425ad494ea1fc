/*
 * Launches the card-scan SDK activity as soon as it is created, using the "type" intent extra to
 * decide whether the front ("0") or the back side of the card is expected. The scan result returns
 * in onActivityResult. A side that does not match the expected one shows a dialog through the web
 * fragment. A matching result is packed into a JSON object (type 0 with personal fields and the
 * front image, type 1 with issuing office, validity and the back image) and handed to
 * LightJSAPI.sendIDCard. A cancelled scan shows the SDK error code and its message. The success
 * branch, the cancel branch and any exception all end with finish().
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
import com.wellebex.obmbase.util.Util;
import com.intsig.idcardscan.sdk.CommonUtil;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.intsig.idcardscan.sdk.ResultData;

import org.json.JSONObject;

/**
 * 身份证扫描识别<p>
 */
public class IDCardHhActivity extends Activity {
	/**
	 * Request code that ties the launch in setHHSDK to the check in onActivityResult; a result
	 * carrying any other request code is ignored.
	 */
	private final int REQ_CODE_CAPTURE = 2033;
	/**
	 * Set by init before the scan starts and read in onActivityResult to reject a scan of the
	 * wrong side.
	 */
	private boolean isFront;
	private final String TAG = "tag:IDCardHh:";
	/**
	 * Folder handed to the SDK as the place where it writes result images.
	 */
	private static final String DIR_IMG_RESULT = ImgFileUtils.HH_DIR_IMG + "/image/";

	/**
	 * Only the exact string "0" selects the front side; any other value of the "type" extra means
	 * the back side.
	 */
	private void init() {

		if (getIntent().getStringExtra("type").equals("0")) {
			isFront = true;
		} else {
			isFront = false;
		}
	}

	private void setHHSDK() {
		Intent intent = new Intent(this, ISCardScanActivity.class);
		// The SDK is configured entirely through these extras.
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", DIR_IMG_RESULT);
		intent.putExtra("EXTRA_KEY_COLOR_MATCH", Color.RED); // 触发自动拍摄颜色检测的框框颜色
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.GREEN); // 普通框框颜色
		intent.putExtra("EXTRA_KEY_APP_KEY", HSOBMManager.APP_KEY_HH); // 申请的AppKey
		intent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别"); // 界面提示语
		intent.putExtra("EXTRA_KEY_COMPLETECARD_IMAGE", 1); // 是否裁边
		intent.putExtra("EXTRA_KEY_SHOW_CLOSE", true); // 是否显示关闭按钮
		intent.putExtra("EXTRA_KEY_TIPS_FONT_SIZE", 23); // 文字的字号sp
		intent.putExtra("EXTRA_KEY_TIPS_FONT_COLOR", Color.WHITE); // 文字的颜色
		startActivityForResult(intent, REQ_CODE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("tag", "------------------onActivityResult-----------------------");
		Log.d(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
		try {
			if (resultCode == RESULT_OK && requestCode == REQ_CODE_CAPTURE) {
				Log.d("tag", "------------------onActivityResult-------------2----------");
				// A null result skips the JSON and the callback, but the activity still finishes
				// below.
				ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
				JSONObject jsonObject = new JSONObject();
				if (result != null) {
					// Requested front but scanned back, or the reverse: the user sees a dialog,
					// and nothing is sent to JavaScript.
					if (isFront && !result.isFront()) {
						Log.i("tag", "请选择身份证正面图片---------");
						LightSdkWebViewFragment.getInstance().dialog("请选择身份证正面图片");
						finish();
						return;
					} else if (!isFront && result.isFront()) {
						Log.i("tag", "请选择身份证反面图片---------");
						LightSdkWebViewFragment.getInstance().dialog("请选择身份证反面图片");
						finish();
						return;
					}

					if (result.isFront()) {
						String birthString = Util.getHHBirthday(result.getBirthday());
						jsonObject.put("type", 0);
						JSONObject idCardInfo = new JSONObject();
						idCardInfo.put("name", result.getName());
						idCardInfo.put("sex", result.getSex());
						idCardInfo.put("nation", result.getNational());
						idCardInfo.put("birth", birthString);
						idCardInfo.put("address", result.getAddress());
						idCardInfo.put("cardnum", result.getId());
						idCardInfo.put("head_img", "");
						// Loads the original image from the SDK's path and sends it as a scaled
						// base64 string, with 500 as the size argument; "head_img" is always sent
						// empty.
						idCardInfo.put("font_img", ImageUtil.getZoomImageBase64(ImageUtil.getSDCardImg(result.getOriImagePath()), 500));
						jsonObject.put("idCardInfo", idCardInfo);
					} else {
						jsonObject.put("type", 1);
						JSONObject idCardInfo = new JSONObject();
						idCardInfo.put("office", result.getIssueauthority());
						// All dots are stripped from the validity string, so "a.b-c.d" becomes
						// "ab-cd".
						idCardInfo.put("validdate", result.getValidity().replace(".", ""));
						idCardInfo.put("back_img", ImageUtil.getZoomImageBase64(ImageUtil.getSDCardImg(result.getOriImagePath()), 500));
						jsonObject.put("idCardInfo", idCardInfo);
					}
					// Exactly one JSON object is sent per successful scan, with "type" 0 or 1
					// matching the side.
					LightJSAPI.getInstance().sendIDCard(jsonObject);
				}
				finish();
			} else if (resultCode == RESULT_CANCELED && requestCode == REQ_CODE_CAPTURE) {
				if (data != null) {
					// Falls back to 0 when the SDK put no error code in the intent.
					int error = data.getIntExtra("EXTRA_KEY_RESULT_ERROR_CODE", 0);
					LightSdkWebViewFragment.getInstance().dialog("识别失败" + error + "," + CommonUtil.commentMsg(error));
				}
				finish();
				return;
			}
		} catch (Exception e) {
		    finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("tag", "IDCardHhActivity-----------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hsobm_idcard_layout);
		init();
		setHHSDK();
	}

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("tag", "---------------onPause----------");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("tag", "---------------onRestart----------");
        // Finishes whenever the activity is restarted after being stopped, so this transparent
        // launcher screen does not stay in the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("tag", "---------------onResume----------");
    }
}
