/*
 * Lets the user take a photo or pick one from the system gallery, and for gallery picks returns
 * the image to script code as a base64 string through LightJSAPI. showDialog shows the chooser
 * and, for a PageBaseActivity, registers a callback that forwards activity results to
 * handleOnActivityResult. A gallery pick (request 99) is decoded into the shared bitmap field and
 * measured. It is then encoded either directly or through doPic on a worker thread, and the string
 * waits in image_base64 while ShowPictureActivity runs under request 100. When that screen returns
 * result code 1, the string is sent through lightJSAPI and cleared, while openCamera launches its
 * target without waiting for a result here.
 */
package com.wellebex.obmbase.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.activity.CameraPhotoActivity;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.obmbase.activity.ShowPictureActivity;
import com.wellebex.obmbase.util.ImageUtil;
import com.wellebex.obmbase.util.ImgFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class SelectDialog {
    Dialog PhotoSelectDialog;
    private static SelectDialog selectDialog = null;

    /**
     * Setters and showDialog work on this one shared object. setLightJSAPI must have been called
     * before a preview result arrives, because the result branch calls lightJSAPI without a null
     * check.
     */
    public static SelectDialog getInstance() {
        if (selectDialog == null) {
            selectDialog = new SelectDialog();
        }
        return selectDialog;
    }


    private String photoName;//自定义拍照文件前缀名
    private int photoType;//自定义拍照文件类型
    private String picNo;//图片编号
    private String picType;//拍照类型，如：ZM，正面  FM反面
    private int buttonType;//按钮样式，0为两个按钮都显示，1 只显示相册，2 只显示摄像
    private int cameraType;//1 只显示正面拍照 2 只显示反面拍照
    /**
     * Holds the encoded image between encoding and the preview result. Empty means nothing is
     * pending, and the field is reset to empty after sending.
     */
    public String image_base64 = "";
    private LightJSAPI lightJSAPI;
    /**
     * It is reset to 0 at each gallery result and set to 1 once an image has been sent.
     */
    int dialogStatus = 0;//为1时，不显示等待窗口
    /**
     * It is compared with the JPEG size in KB in doPic and divided by 20 for the smaller encoding;
     * for example, 4096 / 20 = 204.
     */
    int maxSize = 4096;//压缩到的大小

    public void showDialog(Activity activity) {
        if (activity instanceof PageBaseActivity) {
            Log.d("tag", "----showDialog---");
            ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    handleOnActivityResult(requestCode, resultCode, data);
                }
            });

        }


        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.hsobm_photo_select_dialog, null);
        PhotoSelectDialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        PhotoSelectDialog.setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = PhotoSelectDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        PhotoSelectDialog.onWindowAttributesChanged(wl);
        PhotoSelectDialog.setCanceledOnTouchOutside(true);
        Button btn_photo = (Button) v.findViewById(R.id.btn_Camera);
        Button btn_lib = (Button) v.findViewById(R.id.btn_Gallery);
        Button btn_cancel = (Button) v.findViewById(R.id.btn_Cancel);
        // 1 hides the camera button and 2 hides the gallery button. Every other value, including
        // the default 0, shows both explicitly.
        if (buttonType == 1) {
            btn_photo.setVisibility(View.GONE);
        } else if (buttonType == 2) {
            btn_lib.setVisibility(View.GONE);
        } else {
            btn_photo.setVisibility(View.VISIBLE);
            btn_lib.setVisibility(View.VISIBLE);
        }
        // Show is skipped for a finishing activity, but the listeners are still attached.
        if (!activity.isFinishing() && !PhotoSelectDialog.isShowing()) {
            PhotoSelectDialog.show();
        }
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectDialog.dismiss();
                openCamera();

            }
        });
        btn_lib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectDialog.dismiss();
                openPicLib();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectDialog.dismiss();
            }
        });
    }


    private void openCamera() {
        try {
            // photoType 1 opens CameraPhotoActivity with picNo, photoType, cameraType and the save
            // folder. Any other value opens the camera module with a JSON set that also carries
            // picType and photoName.
            if (photoType == 1) {
                Intent intent = new Intent(ObmActivity.getInstance(), CameraPhotoActivity.class);
                intent.putExtra("picNo", picNo);
                intent.putExtra("photoType", photoType);
                intent.putExtra("cameraType", cameraType);
                intent.putExtra("filePath", ImgFileUtils.getStorageDirectory() + "/takePictures/");
                ObmActivity.getInstance().startActivity(intent);
            } else {


                JSONObject paramsJSONObj = new JSONObject();

                paramsJSONObj.put("picNo", picNo);
                paramsJSONObj.put("picType", picType);
                paramsJSONObj.put("photoType", photoType);
                paramsJSONObj.put("cameraType", cameraType);
                paramsJSONObj.put("photoName", photoName);
                paramsJSONObj.put("filePath", ImgFileUtils.getStorageDirectory() + "/takePictures/");

                GmuManager.getInstance().openGmu(ObmActivity.getInstance(), "gmu://zjcamaer", paramsJSONObj, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动系统相册
     */
    private void openPicLib() {
        try {

            // The pick is started from ObmActivity.getInstance() with request code 99, which the
            // first branch of handleOnActivityResult matches.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            ObmActivity.getInstance().startActivityForResult(intent,
                    99);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The decoded gallery image, shared between handleOnActivityResult and the worker thread
     * started by doPic. doPic reads whichever bitmap was stored last.
     */
    Bitmap bitmap;

    /**
     * The one progress dialog reference reused by every step; each step closes the current dialog
     * before creating another.
     */
    ProgressDialog m_pDialog;

    public LightJSAPI getLightJSAPI() {
        return lightJSAPI;
    }

    public void setImage_base64(String image_base64) {
        this.image_base64 = image_base64;
    }

    public void setLightJSAPI(LightJSAPI lightJSAPI) {
        this.lightJSAPI = lightJSAPI;
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("tag", "handleOnActivityResult-------------selectDialog--------------");
        if (requestCode == 99 && data != null) {

            try {
                // Resetting dialogStatus lets doPic show its spinner again for this new image.
                dialogStatus = 0;
                DialogTools.closeProgressDialog(m_pDialog);
                // Any spinner left from an earlier step is closed first so it is not lost when
                // m_pDialog is reassigned.
                m_pDialog = DialogTools.progressDialog(ObmActivity.getInstance(), "正在计算图片大小");

                Uri selectedImg = data.getData();
                ContentResolver cr = ObmActivity.getInstance().getContentResolver();
                InputStream imgStream = cr.openInputStream(selectedImg);
                // decodeStream returns null for data it cannot decode. The compress call below
                // then throws, and the catch closes the spinner.
                bitmap = BitmapFactory.decodeStream(imgStream);
                imgStream.close();

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                // Compressing at quality 100 only measures the size; the bytes are discarded once
                // their length is read.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                byte[] buffer = outStream.toByteArray();
                // The integer division happens before widening, so the value is in whole
                // kilobytes. For example, 250,000 bytes gives 244, which is over 200 and goes to
                // doPic, while 204,799 bytes gives 199 and is encoded here.
                double currentSize = buffer.length / 1024;
                Log.d("【选择完照片大小 currentSize】", currentSize + "");
                // Above 200 KB the encoding moves to a worker thread. At or below 200 KB it runs
                // on the current thread with 200 as the size argument, and the preview opens at
                // once.
                if (currentSize > 200) {
                    doPic();
                } else {
                    image_base64 = ImageUtil.getZoomImageBase64(bitmap, 200);
                    DialogTools.closeProgressDialog(m_pDialog);
                    Intent intent = new Intent(ObmActivity.getInstance(), ShowPictureActivity.class);

                    // Request code 100 marks the preview; its result is matched by the second
                    // branch below.
                    ObmActivity.getInstance().startActivityForResult(intent, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
                DialogTools.closeProgressDialog(m_pDialog);
            }
        } else if (requestCode == 100 && resultCode == 1 && data != null) {
            // The preview must return result code 1 with non-null data. Any other outcome leaves
            // image_base64 in place until the next gallery pick overwrites it.
            DialogTools.closeProgressDialog(m_pDialog);
            if (image_base64 != null && !image_base64.equals("")) {
                lightJSAPI.sendImgResult(image_base64);
                // After this, doPic's UI runnable no longer shows a new spinner for this image.
                dialogStatus = 1;
                image_base64 = "";
            }
        }
    }

    public void doPic() {
        new Thread() {
            public void run() {
                try {

                    // Measures the same bitmap again on the worker thread, with the same
                    // whole-kilobyte rounding, to choose between the two encoders.
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    byte[] buffer = outStream.toByteArray();
                    double currentSize = buffer.length / 1024;
                    // Above maxSize (4096 KB by default) the image goes to getZoomImageBase64All
                    // with maxSize. Otherwise getZoomImageBase64 gets maxSize / 20, which is 204
                    // for the default.
                    if (currentSize > maxSize) {

                        // The dialog work is posted to the UI thread while encoding continues
                        // here. The runnable shows a spinner only if no image has been sent yet,
                        // and it schedules its own close after 6000 ms.
                        ObmActivity.getInstance().runOnUiThread(new Runnable() {
                            public void run() {
                                DialogTools.closeProgressDialog(m_pDialog);
                                if (dialogStatus != 1) {
                                    if (m_pDialog == null || !m_pDialog.isShowing()) {
                                        m_pDialog = DialogTools.progressDialog(ObmActivity.getInstance(), "正在处理图片，请稍后");
                                    }
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            DialogTools.closeProgressDialog(m_pDialog);
                                        }
                                    }, 6000);
                                }
                            }
                        });
                        image_base64 = ImageUtil.getZoomImageBase64All(bitmap, maxSize);
                        DialogTools.closeProgressDialog(m_pDialog);
                        Log.e("压缩后的base64串", image_base64);
                        // As on the small-image path, the preview starts with request code 100 so
                        // its result reaches the image_base64 branch of handleOnActivityResult.
                        Intent intent = new Intent(ObmActivity.getInstance(), ShowPictureActivity.class);

                        ObmActivity.getInstance().startActivityForResult(intent, 100);
                    } else {
                        ObmActivity.getInstance().runOnUiThread(new Runnable() {

                            public void run() {
                                DialogTools.closeProgressDialog(m_pDialog);
                                if (dialogStatus != 1) {
                                    if (m_pDialog == null || !m_pDialog.isShowing()) {
                                        m_pDialog = DialogTools.progressDialog(ObmActivity.getInstance(), "正在处理图片，请稍后");
                                    }
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            DialogTools.closeProgressDialog(m_pDialog);
                                        }
                                    }, 6000);
                                }
                            }
                        });
                        // Follows the same flow as the large branch, but uses the plain zoom
                        // encoder with one twentieth of maxSize as its size argument.
                        image_base64 = ImageUtil.getZoomImageBase64(bitmap, maxSize / 20);
                        DialogTools.closeProgressDialog(m_pDialog);
                        Intent intent = new Intent(ObmActivity.getInstance(), ShowPictureActivity.class);
                        ObmActivity.getInstance().startActivityForResult(intent, 100);
                    }

                } catch (Exception e) {
                    // An exception before the preview starts only closes the spinner, and nothing
                    // is sent to lightJSAPI.
                    e.printStackTrace();
                    DialogTools.closeProgressDialog(m_pDialog);
                }

            }

        }.start();

    }

    public int getButtonType() {
        return buttonType;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public String getPhotoName() {
        return photoName;
    }

    public int getPhotoType() {
        return photoType;
    }

    public String getPicType() {
        return picType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Changing maxSize moves both the threshold in doPic and the size passed to the encoders. The
     * 200 KB threshold in handleOnActivityResult does not change.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    public void setPicNo(String picNo) {
        this.picNo = picNo;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }
}
