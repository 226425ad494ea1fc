/*
 * Runs a landscape camera screen that photographs an ID card or a head and hands the result back
 * to the hosting web page. The flow starts in onCreate, which asks for each permission in turn and
 * then opens the camera. The surface callbacks in onSetContentView also open and release the
 * camera. The take button leads to myJpegCallback, which crops the JPEG, writes it to fileName and
 * then either sends a scaled base64 copy through LightJSAPI or, when ocrConfig is "2", runs card
 * recognition on a background task. Every path ends in doEnd or finish, which free the camera.
 */
package com.wellebex.obmbase.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellebex.obmbase.Fragment.LightSdkWebViewFragment;
import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.dialog.SelectDialog;
import com.wellebex.obmbase.util.HSOBMManager;
import com.wellebex.obmbase.util.ImageUtil;
import com.wellebex.obmbase.util.ImgFileUtils;
import com.wellebex.obmbase.util.Util;
import com.intsig.icrecog.sdk.BackIDCardEntity;
import com.intsig.icrecog.sdk.CommonUtil;
import com.intsig.icrecog.sdk.FrontIDCardEntity;
import com.intsig.icrecog.sdk.ICCardUtil;
import com.intsig.icrecog.sdk.IRecogStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class CameraMainActivity extends ObmBaseActivity implements View.OnClickListener {
    Camera camera;
    SurfaceHolder surfaceHolder;
    SurfaceView sView;

    TextView txt_cameraMsg;
    String[] permission;
    ImageView take;
    Button cancel;
    int screenHeight;
    int screenWidth;
    /**
     * Target path built in onInitPage as filePath + picNo + ".jpg"; myJpegCallback overwrites it
     * and the recognizer reads it back.
     */
    private String fileName;
    private String showTips;
    private AlertDialog permissionDialog;
    private String ocrConfig = "";
    private String idcardType = "";
    private int photoType;
    /**
     * 0 selects the rear camera and 1 the front camera in initCamera; any other value leaves
     * camera id 0.
     */
    private int cameraType = 0;
    private String picType;
    /**
     * Set from idcardType: true only for "0". Recognition results for the other side of the card
     * are rejected against it.
     */
    private boolean isFront = true;
    /**
     * True from startPreview until capture, cancel or finish clears it. It guards against
     * reopening the camera and keeps the refocus loop alive.
     */
    boolean isPreview = false;
    /**
     * Blocks a second capture until the screen ends or resumes, so repeated taps cannot call
     * takePicture twice.
     */
    boolean AfterCamerOpen = false;
    /**
     * Counts finished permission passes; initCamera uses it to choose between the retry dialog and
     * the settings page.
     */
    private int checkPermissionCount = 0;
    /**
     * Cached recognizer init result: -1 before the first init and 0 once init succeeded. Any
     * non-zero value makes hhShiBie initialize again.
     */
    private int hhStatusCode = -1;


    /**
     * Keeps focus fresh while previewing. Each completed focus schedules another autoFocus 5000 ms
     * later, and the chain stops once isPreview turns false.
     */
    Camera.AutoFocusCallback refocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isPreview) {
                            CameraMainActivity.this.camera.autoFocus(refocusCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);// 5000毫秒后重新对焦
        }
    };

    /**
     * When passed to autoFocus, it takes the JPEG picture as soon as focusing finishes, so the
     * shot is taken in focus.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                // 得到自动聚焦完成回调结果
                CameraMainActivity.this.camera.takePicture(null, null, myJpegCallback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Index of the permission now being requested. It doubles as the request code that
     * onRequestPermissionsResult matches against.
     */
    int permissionIndex = 0;


    /**
     * Any earlier dialog is dismissed first so that only one is shown. OK restarts the whole
     * permission chain at index 0, and Cancel closes the screen.
     */
    private void checkPermissionDialog() {
        if (this.permissionDialog != null) {
            this.permissionDialog.dismiss();
            this.permissionDialog.cancel();
        }
        permissionDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("当前应用还没有拍照权限，是否赋予权限？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                checkPermissions(0);

                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                finish();
                            }
                        }).show();
        permissionDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 逐个申请权限
     *
     * @param permissionIndex
     */
    public void checkPermissions(int permissionIndex) {
        Log.d("tag", "权限异常-开始检查");
        // The list is filled lazily on the first call; later calls reuse it.
        if (permission == null || permission.length < 1) {
            permission = new String[5];
            permission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
            permission[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permission[2] = Manifest.permission.CAMERA;
            permission[3] = Manifest.permission.RECORD_AUDIO;
            permission[4] = Manifest.permission.READ_PHONE_STATE;
        }
        // Both branches below request the permission again whether or not it is already granted.
        // The chain therefore advances only through onRequestPermissionsResult, one permission per
        // round trip.
        this.permissionIndex = permissionIndex;
        if (permissionIndex < permission.length) {
            if (ContextCompat.checkSelfPermission(this,
                    permission[permissionIndex]) != PackageManager.PERMISSION_GRANTED) {
                Log.d("tag", "checkPermissions2---------无权限  开始申请:" + permission[permissionIndex]);
                ActivityCompat.requestPermissions(this, new String[]{permission[permissionIndex]},
                        permissionIndex);

                return;
            } else {
                Log.d("tag", "checkPermissions2---------有权限  重新申请:" + permission[permissionIndex]);
                ActivityCompat.requestPermissions(this, new String[]{permission[permissionIndex]},
                        permissionIndex);
                return;
            }

        } else {
            // All five requests have answered, so the index is reset and the pass is counted
            // before the camera is opened.
            this.permissionIndex = 0;
            checkPermissionCount++;
            initCamera();
        }


    }

    /**
     * Starting the permission chain here means the camera opens only after all five requests have
     * come back, whatever the user chose.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissions(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("tag", "-------onRequestPermissionsResult------");
        // A result with a stale request code is ignored. A match moves on to the next permission,
        // e.g. code 2 leads to checkPermissions(3), even when the user denied it.
        if (requestCode == permissionIndex) {
            Log.d("tag", "权限-申请结束");
            checkPermissions(requestCode + 1);
        }
    }

    /**
     * Clears the double-tap guard and re-enables the shutter when the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            CameraMainActivity.this.AfterCamerOpen = false;
            if (take != null) {
                take.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recognition callbacks may arrive off the main thread, so the message is posted to the host
     * activity's UI thread. The camera screen is then closed.
     */
    public void dialog(final String message) {
        ObmActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LightSdkWebViewFragment.getInstance().dialog(message);
                doEnd();
            }
        });

    }

    /**
     * The guard flag and the disabled button together allow exactly one capture per opening.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.take) {
            if (!CameraMainActivity.this.AfterCamerOpen) {
                CameraMainActivity.this.AfterCamerOpen = true;
                take.setEnabled(false);
                capture();
            }
        } else if (v.getId() == R.id.cancel) {
            cancel();
        }
    }

    /**
     * Both branches take the same JPEG. The rear branch first clears isPreview, which stops the
     * refocus loop from calling autoFocus during capture.
     */
    public void capture() {
        try {
            if (camera != null) {
                if (cameraType == 1) {
                    // 前置旋转
                    Log.i("tag", "capture----");
                    camera.takePicture(null, null, myJpegCallback);
                } else {
                    isPreview = false;
                    camera.takePicture(null, null, myJpegCallback);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lines after finish still run, so the shutter state is reset even though the activity is
     * closing.
     */
    public void cancel() {
        try {
            camera.stopPreview();
            isPreview = false;
            setResult(RESULT_CANCELED);
            finish();
            CameraMainActivity.this.AfterCamerOpen = false;
            take.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getWinSize() {
        final WindowManager wm = getWindowManager();
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）
    }

    /**
     * Releases the camera here as well as on surface destruction, because onStop, cancel and doEnd
     * all end the screen through this method.
     */
    public void finish() {
        try {
            // 停止预览并释放摄像头资源
            if (isPreview) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                isPreview = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileName = null;
        showTips = null;
        surfaceHolder = null;
        sView = null;
        // This second release covers a camera that is still open while isPreview is already false,
        // as after capture.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.finish();
    }

    /**
     * Common exit after a result or error message. It restores the shutter state before closing.
     */
    private void doEnd() {
        CameraMainActivity.this.AfterCamerOpen = false;
        take.setEnabled(true);
        finish();
    }

    /**
     * Runs the blocking recognition off the UI thread. Results reach the page through the
     * recognizer listener inside hhShiBie, so onPostExecute has nothing to do.
     */
    private void doShiBie(final String imgPath) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                CameraMainActivity.this.hhShiBie(imgPath);


                return hhStatusCode;
            }

            @Override
            protected void onPostExecute(Integer retCode) {

            }
        };
        task.execute();
    }

    /**
     * Rounds to a whole number with DecimalFormat's default half-even rounding, e.g. 64.0 gives 64
     * and 2.5 gives 2.
     */
    public static int DoubleFormatInt(Double value) {
        DecimalFormat format = new DecimalFormat("######0");
        return Integer.parseInt(format.format(value));
    }

    /**
     * Returns the index of the first front-facing camera, or -1 if there is none.
     */
    private int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras(); // get cameras number
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                return camIdx;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first back-facing camera, or -1 if there is none.
     */
    private int findBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras(); // get cameras number
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                return camIdx;
            }
        }
        return -1;
    }

    /**
     * Decodes the shot, saves a centered crop to fileName, stops the preview and then hands the
     * image to the page or the recognizer.
     */
    Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                        data.length);

                Log.e("tag", "fileName=" + fileName);
                File myCaptureFile = new File(fileName);
                Bitmap myCaptureBitmap = null;

                try {
                    myCaptureFile.createNewFile();
                    FileOutputStream bos = new FileOutputStream(myCaptureFile);

                    int btHeight = bitmap.getHeight();
                    int btWidth = bitmap.getWidth();
                    Log.d("tag", "btWidth:" + btWidth + "-----btHeight:" + btHeight);

                    // The crop follows the on-screen frame. For a 640x480 shot: x = round(80*0.8)
                    // = 64, y = round(80*0.8) = 64, pic_w = 32+480 = 512, pic_h = 320+32 = 352.
                    // The crop ends at 576x416, inside the bitmap.
                    int x = DoubleFormatInt((double) ((btWidth - btHeight) / 2) * 0.8);
                    int y = DoubleFormatInt((double) (btHeight / 6) * 0.8);
                    int pic_w = DoubleFormatInt((double) ((btWidth - btHeight) / 2) * 0.4) + btHeight;
                    int pic_h = 2 * btHeight / 3 + DoubleFormatInt((double) (btHeight / 6) * 0.4);
                    myCaptureBitmap = Bitmap.createBitmap(bitmap, x, y, pic_w, pic_h);
                    Log.d("tag", "pic_w:" + pic_w + "-----pic_h:" + pic_h);
                    myCaptureBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Stopping the preview freezes the picture while the result is processed.
                camera.stopPreview();

                String zoomImg = ImageUtil.getZoomImageBase64(myCaptureBitmap, 200);


                LightJSAPI lightJSAPI = SelectDialog.getInstance().getLightJSAPI();
                // "2" sends the saved file to on-device card recognition. Any other value returns
                // only the scaled base64 image to the page and closes at once.
                if (ocrConfig.equals("2")) {
                    //使用合合的能力
                    doShiBie(fileName);

                } else {
                    if (lightJSAPI != null) {
                        lightJSAPI.sendImgResult(zoomImg);
                    }
                    doEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Opens the chosen camera and starts a 640x480 preview with autofocus. The !isPreview checks
     * make repeated calls, from the permission chain and from surfaceCreated, open the camera only
     * once.
     */
    @SuppressLint("NewApi")
    private void initCamera() {
        try {
            if (!isPreview) {
                // A missing camera of the requested facing (-1) falls back to camera 0.
                int camera_id = 0;
                if (cameraType == 0) {
                    camera_id = findBackCamera();
                } else if (cameraType == 1) {
                    camera_id = findFrontCamera();
                }
                //default  first camera
                camera = Camera.open(camera_id == -1 ? 0 : camera_id);
                // Rotation 0 matches the landscape orientation forced by setScreenOrientation.
                camera.setDisplayOrientation(0);
            }
            if (!isPreview) {
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    Log.d("tag", screenWidth + "-----" + screenHeight);
                    // 640x480 is applied to both preview and picture only when the device lists
                    // that size, otherwise the device default stays.
                    int previewWidth = 640;
                    int previewHeight = 480;
                    Log.d("tag", previewWidth + "-----" + previewHeight);
                    if (params.getSupportedPreviewSizes().contains(camera.new Size(previewWidth, previewHeight))) {
                        params.setPreviewSize(previewWidth, previewHeight);
                    }
                    params.setPictureFormat(ImageFormat.JPEG);
                    // Sets the raw camera parameter key for JPEG quality to its maximum.
                    params.set("jpeg-quality", 100);
                    if (params.getSupportedPictureSizes().contains(camera.new Size(previewWidth, previewHeight))) {
                        params.setPictureSize(previewWidth, previewHeight);
                    }
                    try {
                        camera.setParameters(params);
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Preview starts even if binding the surface failed above, because that
                    // IOException is only logged.
                    camera.startPreview();
                    isPreview = true;
                    camera.autoFocus(refocusCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Opening failed, usually because camera permission is missing. The first failure
            // offers the permission dialog; a later one opens this app's system settings page and
            // closes.
            if (checkPermissionCount < 1) {
                checkPermissionDialog();
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 601);
                finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("tag", "【释放合合SDK缓存】onDestroy");
        // The recognizer is only initialized on the "2" path, so it is released only then.
        if (ocrConfig != null && ocrConfig.equals("2")) {
            ICCardUtil.releaseICCardRecognizer();
        }
    }

    /**
     * 才去HH识别身份证图片
     *
     * @param imgPath
     */
    private void hhShiBie(final String imgPath) {
        String filePathTmp = ImgFileUtils.HH_DIR_TMP;
        Log.d("tag", "filePathTmp:" + filePathTmp);
        // Initialization runs on the first call and again after any failure. Once it returns 0,
        // later calls skip it.
        if (hhStatusCode != 0) {
            //重新初始化系统
            hhStatusCode = ICCardUtil.initICCardRecognizer(getApplication(), HSOBMManager.APP_KEY_HH, R.raw.classifier, new File(filePathTmp));
            Log.d("tag", "【合合识别SDK初始化】：" + hhStatusCode);
        }

        // Every outcome ends with a message or a sendIDCard call followed by doEnd, so the screen
        // always closes.
        if (hhStatusCode == 0) {


            Log.d("tag", "【开始识别身份证】：" + imgPath);
            ICCardUtil.recognizeCard(imgPath, new IRecogStatusListener() {
                @Override
                public void onRecognizeError(int error) {

                    Log.d("tag", "识别失败" + error + "," + CommonUtil.commentMsgRecg(error));
                    dialog("识别失败" + error + "," + CommonUtil.commentMsgRecg(error));
                }

                @Override
                public void onRecognizeIDCardFront(FrontIDCardEntity frontIDCardEntity) {
                    try {
                        Log.d("tag", "正面识别成功");
                        // The recognizer found the portrait side while the back was requested, so
                        // the user is told to use the other side and no data is sent.
                        if (!isFront) {
                            Log.i("tag", "请选择身份证正面图片---------");
                            dialog("请选择身份证国徽面图片");
                            return;
                        }
                        Log.d("tag", "name：" + frontIDCardEntity.getName());
                        Log.d("tag", "idno：" + frontIDCardEntity.getIdnumber());
                        Log.d("tag", "sex：" + frontIDCardEntity.getSex());
                        Log.d("tag", "nation：" + frontIDCardEntity.getNation());
                        Log.d("tag", "birth：" + frontIDCardEntity.getBirthday());
                        Log.d("tag", "address：" + frontIDCardEntity.getAddress());
                        Log.d("tag", "font_img：" + imgPath);
                        LightJSAPI lightJSAPI = LightJSAPI.getInstance();
                        JSONObject result = new JSONObject();
                        // The birthday is normalized by Util.getHHBirthday before it goes into the
                        // JSON.
                        String birth = frontIDCardEntity.getBirthday();
                        birth=Util.getHHBirthday(birth);
                        JSONObject idCardInfo = new JSONObject();
                        idCardInfo.put("name", frontIDCardEntity.getName());
                        idCardInfo.put("sex", frontIDCardEntity.getSex());
                        idCardInfo.put("nation", frontIDCardEntity.getNation());
                        idCardInfo.put("birth", birth);
                        idCardInfo.put("address", frontIDCardEntity.getAddress());
                        idCardInfo.put("cardnum", frontIDCardEntity.getIdnumber());
                        Bitmap cardImage = ImageUtil.getSDCardImg(imgPath);
                        String base64Image = ImageUtil.getZoomImageBase64(cardImage, 500);
                        idCardInfo.put("font_img", base64Image);
                        // type 0 marks portrait-side data and type 1 marks back-side data. Each
                        // carries a base64 copy of the saved photo produced with 500.
                        result.put("type", 0);
                        result.put("idCardInfo", idCardInfo);
                        lightJSAPI.sendIDCard(result);
                        doEnd();
                    } catch (Exception e) {
                        doEnd();
                    }
                }

                @Override
                public void onRecognizeIDCardBack(BackIDCardEntity backIDCardEntity) {
                    Log.d("tag", "背面识别成功");
                    try {
                        // Mirror of the front check: back-side data is rejected when the front was
                        // requested.
                        if (isFront) {
                            Log.i("tag", "请选择身份证反面图片---------");
                            dialog("请选择身份证人像面图片");
                            return;
                        }
                        Log.d("tag", "office：" + backIDCardEntity.getIssueauthority());
                        Log.d("tag", "validdate：" + backIDCardEntity.getValidity());
                        Log.d("tag", "back_img：" + imgPath);
                        LightJSAPI lightJSAPI = LightJSAPI.getInstance();
                        JSONObject result = new JSONObject();
                        String validdate = backIDCardEntity.getValidity();
                        JSONObject idCardInfo = new JSONObject();
                        idCardInfo.put("office", backIDCardEntity.getIssueauthority());
                        // All dots are stripped from the validity text before it is sent.
                        idCardInfo.put("validdate", validdate.replace(".", ""));
                        Bitmap cardImage = ImageUtil.getSDCardImg(imgPath);
                        String base64Image = ImageUtil.getZoomImageBase64(cardImage, 500);
                        idCardInfo.put("back_img", base64Image);
                        result.put("type", 1);
                        result.put("idCardInfo", idCardInfo);
                        lightJSAPI.sendIDCard(result);
                        doEnd();
                    } catch (Exception e) {
                        doEnd();
                    }
                }
            });

        } else {
            // Initialization failed, so the code is shown to the user and the screen closes.
            dialog("识别系统初始化失败：" + hhStatusCode);
        }
    }


    /**
     * 画面设置
     */
    protected void onInitPage() {
        ocrConfig = mInputParam.optString("ocrConfig");
        idcardType = mInputParam.optString("idcardType");
        // Only "0" selects the front; an empty or any other value means the back.
        if (idcardType.equals("0")) {
            //正面
            isFront = true;
        } else {
            //反面
            isFront = false;
        }
        picType = mInputParam.optString("picType");
        String filePath = mInputParam.optString("filePath");
        String picNo = mInputParam.optString("picNo");
        this.photoType = mInputParam.optInt("photoType");
        this.cameraType = mInputParam.optInt("cameraType");
        String photoName = mInputParam.optString("photoName");
        Log.i("tag", "摄像头：" + cameraType);
        Log.i("tag", "照片类型：" + photoType);

        // For photoType 0 the optional photoName is inserted as colored HTML, which is why the tip
        // is shown through Html.fromHtml. photoType 1 gives the head tip.
        if (photoType == 0) {
            if (photoName != null && !photoName.equals("")) {
                this.showTips = "请将<font color='#33CFFF'>\"" + photoName + "\"</font>置于框内,对齐边缘并避免反光";
            } else {
                this.showTips = "请将身份证置于框内,对齐边缘并避免反光";
            }
        } else if (photoType == 1) {
            this.showTips = "请尽量将头部处于居中位置";
        }

        if (txt_cameraMsg != null) {
            txt_cameraMsg.setText(Html.fromHtml(showTips));
        }
        // setLineImage reads screenWidth and screenHeight and looks up views, so it needs the
        // layout and getWinSize to have run already.
        this.setLineImage();


        // Plain concatenation with no separator added, so filePath must end with one, e.g. "/x/" +
        // "3" gives "/x/3.jpg".
        this.fileName = filePath + picNo + ".jpg";
        //创建文件


        try {
            File file = new File(fileName);
            // Any old file is removed and an empty one created, so the capture always writes to a
            // fresh file.
            if (file.exists()) {
                file.delete();
            }
            File directory = new File(filePath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The request is made only when the orientation differs, so an already landscape screen is
     * left alone.
     */
    @Override
    public void setScreenOrientation() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Leaving the screen in any way ends it and frees the camera through finish.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * Builds the full-screen camera layout, sizes the preview to 4:3 of the screen height and
     * wires the surface lifecycle to open and free the camera.
     */
    protected void onSetContentView(Context acContext, ViewGroup vgContentView) {
        try {

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.hsobm_camera_main);
            txt_cameraMsg = (TextView) findViewById(R.id.cameraMsg);
            txt_cameraMsg.setText(showTips);
            getWinSize();
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sView); // 取得SurfaceView
            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView
                    .getLayoutParams();
            // Width = height * 4/3 matches the 640x480 preview, e.g. a height of 1080 gives a
            // width of 1440, so the image is not stretched.
            surfaceParams.width = this.screenHeight * 4 / 3;
            surfaceParams.height = this.screenHeight;
            surfaceView.setLayoutParams(surfaceParams);

            take = (ImageView) findViewById(R.id.take); // 拍照按钮
            take.setOnClickListener(this);

            cancel = (Button) findViewById(R.id.cancel);// 取消按钮
            cancel.setOnClickListener(this);

            TextView msg = (TextView) findViewById(R.id.cameraMsg);
            RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) msg
                    .getLayoutParams();
            msgParams.width = this.screenHeight * 4 / 3;
            msgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            msg.setLayoutParams(msgParams);
            // The tip is sized to the preview width and raised above the surface so it stays
            // visible.
            msg.bringToFront();


            sView = (SurfaceView) findViewById(R.id.sView); // 取得SurfaceView
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sView
                    .getLayoutParams();
            params.width = this.screenHeight * 4 / 3;
            params.height = this.screenHeight;
            sView.setLayoutParams(params);

            sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder = sView.getHolder(); // 取得holder
            // The camera can only preview onto a surface that exists, so opening waits for
            // surfaceCreated. Destruction stops and releases the camera and nulls it so that
            // finish will not release it again.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                public void surfaceCreated(SurfaceHolder holder) {
                    Log.e("tag", "surfaceCreated:打开摄像头");
                    try {
                        initCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                           int height) {
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                    try {
                        if (camera != null) {
                            if (isPreview) {
                                camera.stopPreview();
                            }
                            camera.release();

                            camera = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels rounded to the nearest pixel, e.g. 10 dp at density 2.0 gives 20.5,
     * which becomes 20.
     */
    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置四个角的
     */
    private void setLineImage() {
        // "0" shows the portrait-side frame and "1" the emblem-side frame; any other value,
        // including empty, shows none.
        if (picType.equals("0")) { // 头像面
            RelativeLayout picFrame = (RelativeLayout) findViewById(R.id.touxiang_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picFrame.getLayoutParams();
            // With a 1920x1080 screen the frame is 1440-274 = 1166 wide and starts 1080*9/32 = 303
            // px from the top.
            params.width = this.screenHeight * 4 / 3 - this.screenWidth / 7;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.setMargins(0, this.screenHeight * 9 / 32, 0, 0);
            picFrame.setLayoutParams(params);
            picFrame.setVisibility(View.VISIBLE);

            ImageView headImg = (ImageView) findViewById(R.id.touxiang);
            RelativeLayout.LayoutParams headImg_params = (RelativeLayout.LayoutParams) headImg.getLayoutParams();
            // The head outline keeps a fixed ratio to screen height: 1080 gives 413 high and 330
            // wide.
            headImg_params.height = this.screenHeight * 18 / 47;
            headImg_params.width = this.screenHeight * 72 / 235;
            Log.d("tag", "tx---Height:" + this.screenHeight * 18 / 47);
            Log.d("tag", "tx---width:" + (this.screenHeight * 72 / 235));
            headImg.setLayoutParams(headImg_params);


        } else if (picType.equals("1")) { // 国徽面
            RelativeLayout picFrame = (RelativeLayout) findViewById(R.id.guohui_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picFrame.getLayoutParams();
            // With a 1920x1080 screen the frame is 1440-320 = 1120 wide, offset 270 px from the
            // left and top.
            params.width = this.screenHeight * 4 / 3 - this.screenWidth / 6;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.setMargins(this.screenHeight / 4, this.screenHeight / 4, 0, 0);
            picFrame.setLayoutParams(params);
            picFrame.setVisibility(View.VISIBLE);

            ImageView guohui = (ImageView) findViewById(R.id.guohui);
            RelativeLayout.LayoutParams guohui_params = (RelativeLayout.LayoutParams) guohui.getLayoutParams();
            // The square emblem outline is 1080*25/132 = 204 px on each side for a height of 1080.
            guohui_params.height = this.screenHeight * 25 / 132;
            guohui_params.width = this.screenHeight * 25 / 132;
            Log.d("tag", "0----Height:" + this.screenHeight * 25 / 132);
            guohui.setLayoutParams(guohui_params);

        }
    }


}
