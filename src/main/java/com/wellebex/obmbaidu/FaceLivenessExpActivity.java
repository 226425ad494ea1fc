/*
 * Runs a face liveness check and then matches the captured face against a name and ID number
 * through APIService.policeVerify, reporting outcomes to BaiduJSAPI.callJSFunc. onCreate reads the
 * extras and requests an access token. A non-empty token leads to the detection config and the
 * license request. On completion, the highest-scoring source frame is written to a temp JPEG and
 * sent for verification. The verification score decides between code "1" and "2", the temp file is
 * deleted and the activity finishes. A timeout instead shows a dialog whose buttons either resume
 * or finish, while token, license and verification failures report "2" and close through
 * finishWithResult.
 */
package com.wellebex.obmbaidu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.b_2;
import com.baidu.idl.face.platform.j.a_2;
import com.baidu.idl.face.platform.l.c_2;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.wellebex.obmbaidu.JSAPI.BaiduJSAPI;
import com.wellebex.obmbaidu.exception.FaceException;
import com.wellebex.obmbaidu.log.SdkLog;
import com.wellebex.obmbaidu.model.AccessToken;
import com.wellebex.obmbaidu.model.LivenessVsIdcardResult;
import com.wellebex.obmbaidu.utils.OnResultListener;
import com.wellebex.obmbaidu.widget.TimeoutDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义UI及交互界面
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener{

    private String username ;
    private String idnumber ;
    private TimeoutDialog mTimeoutDialog;
    /**
     * Every exit through finishWithResult sets this code with an empty Intent; the outcome itself
     * is reported through BaiduJSAPI.callJSFunc.
     */
    public static final int RESULT_CODE = 22;
    /**
     * Holds the absolute path of the temp JPEG written by getBestImage. It stays null if no source
     * image was available or writing failed, in which case policeVerify does nothing.
     */
    private String bestImagePath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
            username = intent.getStringExtra("username");
            idnumber = intent.getStringExtra("idnumber");
        }
        // Starts the chain: nothing else in the flow runs until the token callback fires.
        initAccessToken();
    }

    /**
     * Shared exit for the reported outcomes. The result Intent carries no data, so the caller only
     * learns that the activity closed.
     */
    private void finishWithResult(){
        setResult(RESULT_CODE,new Intent());
        finish();
    }

    private void initAccessToken() {
        APIService.getInstance().init(getApplicationContext());
        APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onError(FaceException error) {
                SdkLog.d("【baidu 在线活体token获取失败】","");
                BaiduJSAPI.getInstance().callJSFunc("2", "在线活体token获取失败", error.getErrorMessage());
                finishWithResult();
            }

            @Override
            public void onResult(AccessToken result) {
                // There are three outcomes. A non-empty token proceeds to licensing, a result with
                // an empty token reports its raw JSON, and a null result reports an empty detail.
                // Only the first keeps the activity open.
                if (null != result && !TextUtils.isEmpty(result.getAccessToken())) {
                    SdkLog.d(TAG,"【baidu 在线活体token获取成功】");
                    initLicense();
                } else if (null != result) {
                    SdkLog.d(TAG,"【baidu 在线活体token获取失败】");
                    BaiduJSAPI.getInstance().callJSFunc("2", "在线活体token获取失败", result.getJson());
                    finishWithResult();
                } else {
                    SdkLog.d(TAG,"【baidu 在线活体token获取失败】");
                    BaiduJSAPI.getInstance().callJSFunc("2", "在线活体token获取失败", "");
                    finishWithResult();
                }
            }
        }, BaiduJSAPI.apiKey, BaiduJSAPI.secretKey);
    }

    /**
     * 获取授权
     */
    private void initLicense() {
        // The detection configuration is applied before the license request is made.
        setFaceConfig();
        // Only the failure callback acts: it reports "2" with the error logged and closes the
        // activity. Success just logs and leaves the liveness screen to the parent class.
        b_2.m().q(this, BaiduJSAPI.licenseID, "idl-license.face-android", new a_2() {
            @Override
            public void initSuccess() {
                Log.e(TAG, "初始化成功");
            }

            @Override
            public void initFailure(int errorCode, String msg) {
                Log.e(TAG, "初始化失败 = " + errorCode + " " + msg);
                BaiduJSAPI.getInstance().callJSFunc("2", "初始化失败", "");
                finishWithResult();
            }
        });
    }

    private void setFaceConfig() {
            FaceConfig config = b_2.m().l();
            List<LivenessTypeEnum> livenessList = new ArrayList<>();
            // Two actions, mouth then eye. Because randomisation is disabled below, they are
            // requested in this fixed order.
            livenessList.add(LivenessTypeEnum.Mouth);
            livenessList.add(LivenessTypeEnum.Eye);
            config.setLivenessTypeList(livenessList);
            config.setLivenessRandom(false);
            config.setBlurnessValue(0.7f);
            config.setBrightnessValue(82f);
            config.setMinFaceSize(200);
            config.setNotFaceValue(0.6f);
            config.setHeadPitchValue(8);
            config.setHeadRollValue(8);
            config.setHeadYawValue(8);
            config.setMinFaceSize(200);
            config.setNotFaceValue(0.6f);
            config.setOcclusionValue(0.5f);
            config.setSound(true);
            b_2.m().v(config);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b_2.m().s();
    }


    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, c_2> base64ImageCropMap,
                                     HashMap<String, c_2> base64ImageSrcMap, int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap,
                currentLiveness);
        // Only two statuses act here: a completed OK result goes on to verification, and a timeout
        // offers a retry. Any other status is left to the parent class.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap); // 获取最优图片
            SdkLog.d("【baidu 活体检测成功】","");
            // If no image could be written, bestImagePath is still null and policeVerify returns
            // at its empty-path check.
            policeVerify(bestImagePath);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            // The timeout is reported at once, but the activity stays open; the dialog's
            // onRecollect or onReturn decides whether to retry or finish.
            showMessageDialog();
            BaiduJSAPI.getInstance().callJSFunc("2", "活体检测采集超时" + status, "");
            SdkLog.d("【baidu 活体检测采集超时】","");
        }
    }

    /**
     * 获取最优原图，写入临时文件
     */
    private void getBestImage(HashMap<String, c_2> base64ImageCropMap,
                              HashMap<String, c_2> base64ImageSrcMap) {
        String base64Image = null;
        // A null or empty source map leaves base64Image null, so no file is written and
        // bestImagePath is not updated.
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, c_2>> imgEntryList = new ArrayList
                    <Map.Entry<String, c_2>>(base64ImageSrcMap.entrySet());
            // 按键名中的分数降序排列
            Collections.sort(imgEntryList, new Comparator<Map.Entry<String, c_2>>() {
                @Override
                public int compare(Map.Entry<String, c_2> o1, Map.Entry<String, c_2> o2) {
                    // Each key needs at least three underscore-separated parts with a numeric
                    // third part, or the split indexing or Float.valueOf throws. For "a_b_0.9" as
                    // o1 and "a_b_0.75" as o2, this returns 0.75 compareTo 0.9 = -1, placing the
                    // 0.9 entry first.
                    String score1 = o1.getKey().split("_")[2];
                    return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf
                            (score1));
                }
            });
            // The top-ranked entry's value supplies the string that is decoded into a bitmap
            // below.
            base64Image = imgEntryList.get(0).getValue().a();
        }
        if (base64Image != null) {
            Bitmap bitmap = FaceLivenessActivity.base64ToBitmap(base64Image);
            try {
                // 生成图片名称
                File f = File.createTempFile("face", ".jpg");
                // 将图片写入到本地路径
                FileOutputStream out = new FileOutputStream(f);
                // Writes a JPEG at quality 80 into a file in the default temp directory; delete
                // removes it once verification answers.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                bestImagePath =   f.getAbsolutePath();
            } catch (IOException e) {
                // On IOException the path is not recorded, so verification is skipped.
                e.printStackTrace();
            }

        }
    }

    /**
     * 删除最优图片
     */

    private void delete(String path) {
        // Missing files are ignored, and the boolean returned by File.delete is discarded.
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    private void policeVerify(final String filePath){
        // An empty path, or a file that no longer exists, returns without calling callJSFunc or
        // finishing.
        if (TextUtils.isEmpty(filePath))
            return ;
        File f = new File(filePath);
        if (!f.exists())
            return;

        // Every callback path deletes the temp image before reporting, so it does not outlive the
        // request.
        APIService.getInstance().policeVerify(BaiduJSAPI.username, BaiduJSAPI.idNumber, filePath, new OnResultListener<LivenessVsIdcardResult>() {
            @Override
            public void onResult(LivenessVsIdcardResult livenessVsIdcardResult) {
                // The pass mark is inclusive. A score of 80 reports "1" with the score, while 79.5
                // or a null result reports "2" with "核身失败" followed by the score, which is empty
                // when the result is null.
                if (livenessVsIdcardResult != null && livenessVsIdcardResult.getScore() >= 80){
                    delete(filePath);
                    SdkLog.d("【baidu 核身成功】","");
                    SdkLog.d("【baidu 公安验证分数】",livenessVsIdcardResult.getScore());
                    BaiduJSAPI.getInstance().callJSFunc("1", "刷脸成功", ""+livenessVsIdcardResult.getScore());
                    finishWithResult();
                }else {
                    String score = livenessVsIdcardResult != null ? "" + livenessVsIdcardResult.getScore() : "";
                    delete(filePath);
                    SdkLog.d("【baidu 核身失败】","公安验证分数过低:"+score);
                    BaiduJSAPI.getInstance().callJSFunc("2", "公安验证分数过低", "核身失败"+ score);
                    finishWithResult();
                }
            }

            @Override
            public void onError(FaceException error) {
                delete(filePath);
                BaiduJSAPI.getInstance().callJSFunc("2", "公安身份核实失败",error.getMessage());
                SdkLog.d("【baidu 公安身份核实失败】", error.getMessage());
                finishWithResult();
            }
        });
    }

    /**
     * The dialog is not cancelable, so the only ways out are its two callbacks, handled by
     * onRecollect and onReturn.
     */
    private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        // The pause handler is called directly while the dialog is up; onRecollect balances it
        // with onResume.
        onPause();
    }

    @Override
    public void onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    @Override
    public void onReturn() {
        // Gives up after a timeout. The failure was already reported when the timeout occurred, so
        // this only closes the activity.
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finishWithResult();
    }
}
