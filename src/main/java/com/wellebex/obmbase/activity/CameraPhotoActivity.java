/*
 * Full-screen camera screen that opens a camera on a SurfaceView and keeps the preview refocusing
 * every five seconds. On a tap of the take button it saves a JPEG to the requested path and sends
 * a rotated, scaled base64 copy to the LightJSAPI held by SelectDialog. onInitPage prepares the
 * output file from the intent's filePath and picNo, and onSetContentView builds the views and
 * registers the surface callback whose surfaceCreated calls initCamera. isPreview guards opening
 * and releasing the camera, and AfterCamerOpen blocks a second capture while one is running. A
 * failed open starts a permission walk that retries initCamera once, after which the app's
 * settings page is opened.
 */
package com.wellebex.obmbase.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.dialog.SelectDialog;
import com.wellebex.obmbase.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles clicks for its own take and cancel views.
 */
public class CameraPhotoActivity extends ObmBaseActivity implements View.OnClickListener {
    /**
     * Full output path, built in onInitPage as filePath + picNo + ".jpg" and cleared in finish.
     */
    private String fileName;
    SurfaceView sView;
    ImageView take;
    Button cancel;
    SurfaceHolder surfaceHolder;
    Camera camera;
    int screenWidth;
    int screenHeight;
    private String showTips;
    /**
     * Index of the permission being requested; it doubles as the request code, so
     * onRequestPermissionsResult can match the answer to it.
     */
    int permissionIndex = 0;
    /**
     * 0 opens the back camera, 1 the front one, and any other value camera 0.
     */
    private int cameraType = 0;
    /**
     * 0 picks the ID card tip and 1 the head tip; other values leave showTips null.
     */
    private int photoType;
    boolean isPreview = false;// 相机预览为关闭状态
    /**
     * Set on a take tap; the picture callback, cancel and onResume clear it, so repeated taps
     * cannot start a second takePicture.
     */
    boolean AfterCamerOpen = false;
    private float density = 0;
    private float proportion = 0;
    /**
     * Counts full passes through the permission list; once it is at least 1, a failed open goes to
     * the settings page instead of the dialog.
     */
    private int checkPermissionCount = 0;
    String[] permission;
    private AlertDialog permissionDialog;

    private void checkPermissionDialog() {
        // Any earlier dialog is closed first, so only one is on screen.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog.cancel();
        }
        permissionDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("当前应用还没有拍照权限，是否赋予权限？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the permission walk from the first entry.
                checkPermissions(0);

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
        // The user has to pick a button; tapping outside does not close the dialog.
        permissionDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * 自动聚焦频率
     */
    Camera.AutoFocusCallback refocusCallback = new Camera.AutoFocusCallback() {
        // Each finished focus posts another autoFocus 5000 ms later on a new Handler for the
        // current thread. This forms a loop that lasts while isPreview is true; initCamera makes
        // the first call.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isPreview) {
                            CameraPhotoActivity.this.camera.autoFocus(refocusCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);
        }
    };
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        // Takes the picture once focus ends, whether or not focusing succeeded.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                CameraPhotoActivity.this.camera.takePicture(null, null, myJpegCallback);// 这里也需要主动调用拍照功能，加入回调
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 拍照功能
    Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // The decoded bitmap is used both for the saved file and for the base64 copy.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // 根据拍照所得的数据创建位图

                Log.e("tag", "fileName=" + fileName);
                File file = new File(fileName);


                try {
                    // onInitPage already created the file, so this returns false and the stream
                    // below overwrites it.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    // The saved file is re-encoded at quality 85 without rotation; only the copy
                    // sent to the page is rotated.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                camera.stopPreview();// 关闭预览 处理数据
                // Rotates first, then passes the result to getZoomImageBase64 with 200.0.
                String base64Image = ImageUtil.getZoomImageBase64(changePhoto(bitmap), 200.0);
                LightJSAPI api = SelectDialog.getInstance().getLightJSAPI();
                // When SelectDialog holds no API, nothing is sent; the saved file remains on disk.
                if (api != null) {
                    api.sendImgResult(base64Image);
                }
                // finish releases the camera; the flags are reset afterwards.
                finish();
                AfterCamerOpen = false;
                take.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("NewApi")
    /**
     * 初始化摄像头操作
     */
    private void initCamera() {
        try {
            // Opens only while no preview runs, so a second surfaceCreated during preview reuses
            // the open camera.
            if (!isPreview) {
                int index=0;
                if(cameraType==0){
                    index = findBackCamera();// 后置
                }else if(cameraType==1){
                    index = findFrontCamera();// 前置
                }else{
                    index = 0;
                }

                // With no camera of the wanted facing, camera 0 is used; a front request on a
                // device with only a back camera opens the back one.
                if (index == -1) {
                    index = 0;
                }
                camera = Camera.open(index);// 获取相机
                // Turns the preview 90 degrees so it appears upright on the portrait screen.
                camera.setDisplayOrientation(90);// 将相机的显示角度转正 一般后置
            }

            if (!isPreview) {
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters(); // 获取参数

                    Log.d("tag", 640 + "-----" + 480);

                    // Preview and picture sizes are fixed at 640x480 where the camera lists it;
                    // otherwise the camera keeps its own size.
                    if (parameters.getSupportedPreviewSizes().contains(camera.new Size(640, 480))) {
                        parameters.setPreviewSize(640, 480); // 设置参数
                    }

                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.set("jpeg-quality", 80);
                    if (parameters.getSupportedPictureSizes().contains(camera.new Size(640, 480))) {
                        parameters.setPictureSize(640, 480);
                    }

                    parameters.set("orientation", "portrait");

                    try {
                        camera.setParameters(parameters);
                        // An IOException from either call is caught here, so startPreview still
                        // runs.
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                    isPreview = true;
                    // Starts the five-second refocus loop.
                    camera.autoFocus(refocusCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Camera.open throws when the camera cannot be opened, for example without camera
            // permission. The first failure offers the permission dialog; later ones open this
            // app's settings page under request 601 and close the screen.
            if(checkPermissionCount<1){
                checkPermissionDialog();
            }else{
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
                startActivityForResult(localIntent, 601);
                finish();
            }
        }
    }

    /**
     * 取消按钮，关闭当前页面
     */
    public void cancel() {
        try {
            camera.stopPreview();// 停止预览
            isPreview = false;
            setResult(RESULT_CANCELED);
            finish();
            AfterCamerOpen = false;
            take.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void capture() {
        try {
            if (camera != null) {
                // The front camera keeps isPreview true. The back camera clears it first, so the
                // pending refocus runnable will not call autoFocus while the picture is being
                // taken.
                if(cameraType==1){
                    Log.i("tag", "capture----");
                    camera.takePicture(null, null, myJpegCallback);

                }else{
                    isPreview = false;
                    camera.takePicture(null, null, myJpegCallback);// 进入拍照 并且还可以加入回调函数对图像进行处理的

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the index of the first back-facing camera, or -1 if there is none.
     */
    private int findBackCamera() {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }


    /**
     * Returns the index of the first front-facing camera, or -1 if there is none.
     */
    private int findFrontCamera() {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }


    /**
     * 将拍照图片转正：前置旋转-90度，后置旋转90度
     *
     * @param bit
     * @return
     */
    public Bitmap changePhoto(Bitmap bit) {
        Matrix matrix = new Matrix();
        // A front sensor sits at 270 degrees and a back one at 90, so they turn opposite ways.
        matrix.setRotate(cameraType == 1 ? -90 : 90);
        // The rotation swaps the dimensions, so a 640x480 picture becomes 480x640.
        return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);


    }

    /**
     * Requests one permission per call, using its index as the request code, and each answer calls
     * back here with index + 1. Both branches request, so every permission is asked for whatever
     * its state. With five entries, requests 0 to 4 run, then index 5 counts one pass and retries
     * initCamera.
     */
    public void checkPermissions(int index) {
        Log.d("tag", "权限异常-开始检查");
        // The list is built once and reused on later passes.
        if (permission == null || permission.length < 1) {
            permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        }
        permissionIndex = index;
        if (index < permission.length) {
            int permissionState = androidx.core.content.ContextCompat.checkSelfPermission(this, permission[index]);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                Log.d("tag", "checkPermissions2---------有权限 " + " 重新申请:" + permission[index]);
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{permission[index]}, index);
            } else {
                Log.d("tag", "checkPermissions2---------无权限 " + " 开始申请:" + permission[index]);
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{permission[index]}, index);
            }
        } else {
            permissionIndex = 0;
            checkPermissionCount++;
            initCamera();
        }
    }


    @Override
    public void finish() {
        try {
            // This block releases only while a preview runs. The later null check also covers a
            // camera that is open without preview, e.g. after a back-camera capture cleared
            // isPreview.
            if (isPreview) {//确保进行完全释放
                camera.setPreviewCallback(null);
                camera.stopPreview();//停掉原来摄像头的预览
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
        if (camera != null) {//确保进行完全释放
            camera.setPreviewCallback(null);
            camera.stopPreview();//停掉原来摄像头的预览
            camera.release();
            camera = null;
        }
        super.finish();
    }

    public void getWinSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // 窗口的宽度
        screenWidth = dm.widthPixels;
        // 窗口高度
        screenHeight = dm.heightPixels;
        density = dm.density;
        // Height over width, e.g. 1920 / 1080 gives about 1.78.
        proportion = (float) screenHeight / screenWidth;
        Log.d("tag", "screenWidth:" + screenWidth + "----screenHeight:" + screenHeight + "----density:" + density);
        Log.d("tag", "proportion:" + proportion);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.take) {// 拍照
            // Ignores taps while a capture is already in progress.
            if (!AfterCamerOpen) {
                AfterCamerOpen = true;
                take.setEnabled(false);
                capture();
            }
        } else if (v.getId() == R.id.cancel) {// 取消
            cancel();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitPage() {
        Intent intent = getIntent();
        String filePath = intent.getStringExtra("filePath");
        String picNo = intent.getStringExtra("picNo");
        photoType = intent.getIntExtra("photoType", 0);
        cameraType = intent.getIntExtra("cameraType", 0);
        Log.i("tag","摄像头："+cameraType);
        Log.i("tag","照片类型："+photoType);
        if(photoType==0){
            showTips = "请将身份证置于框内,尽可能对齐边缘";
        }else if(photoType==1){
            showTips = "请尽量将头部处于居中位置";
        }
        // filePath is joined without a separator, so it must end with one: "dir/" and "p1" give
        // "dir/p1.jpg".
        fileName = filePath + picNo + ".jpg";
        try {

            File file = new File(fileName);
            // An old file with this name is deleted and the directory is created if needed, so an
            // empty file exists at the path before any capture.
            if (file.exists()) {
                file.delete();
            }

            File path = new File(filePath);
            if (!path.exists()) {
                path.mkdirs();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("tag", "-------onRequestPermissionsResult------");
        // Only the answer for the current index moves the walk on, whether the permission was
        // granted or denied.
        if (requestCode == permissionIndex) {
            Log.d("tag", "权限-申请结束");
            checkPermissions(requestCode + 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-enables the take button when the screen returns to the front.
            AfterCamerOpen = false;
            if (take != null) {
                take.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.hsobm_camera_photo);

            getWinSize();
            SurfaceView sv = (SurfaceView) this.findViewById(R.id.sView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
            params.width = screenWidth;
            // The surface fills the width and the height minus 150 dp in pixels; a 1920 px screen
            // at density 3.0 gets 1920 - 450 = 1470.
            params.height = (int) (screenHeight - 150 * density);
            sv.setLayoutParams(params);


            take = (ImageView) findViewById(R.id.take);
            take.setOnClickListener(this);
            cancel = (Button) findViewById(R.id.cancel);
            cancel.setOnClickListener(this);

            // 预览
            sView = (SurfaceView) findViewById(R.id.sView);
            // Camera preview needs this buffer type on older Android releases; newer ones ignore
            // it.
            sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 缓冲区
            surfaceHolder = sView.getHolder();

            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.e("tag", "surfaceCreated:打开摄像头");
                    try {
                        initCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                    // Stops the preview only if it is running, then releases the camera when the
                    // surface goes away.
                    if (camera != null) {
                        try {
                            if (isPreview) {
                                camera.stopPreview();// 停止预览
                            }
                            camera.release();// 释放相机
                            camera = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, such as moving to the background, finishes the screen, and finish releases the
        // camera.
        finish();
    }

    @Override
    public void setScreenOrientation() {

    }

}
