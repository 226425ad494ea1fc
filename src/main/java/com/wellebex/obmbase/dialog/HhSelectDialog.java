/*
 * Shows a chooser sheet for identity document capture and forwards the user's choice either to a
 * third-party recognition screen or to the in-app camera module. Callers get one shared instance
 * through getInstance, configure it through the setters and then call showDialog. Because the
 * instance is reused, values set for one call stay in effect for later calls unless overwritten.
 * The recognition path passes only idcardType, while the camera path packs every configuration
 * field into a JSON object for GmuManager. Both paths launch through ObmActivity.getInstance()
 * rather than the activity given to showDialog.
 */
package com.wellebex.obmbase.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.activity.IDCardHhActivity;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.obmbase.util.ImgFileUtils;

import org.json.JSONObject;

public class HhSelectDialog {
    Dialog PhotoSelectDialog;
    private static HhSelectDialog selectDialog = null;
    /**
     * Returns the same object on every call after the first, which is how values from the setters
     * reach showDialog and the click handlers.
     */
    public static HhSelectDialog getInstance() {
        if (selectDialog == null) {
            selectDialog = new HhSelectDialog();
        }
        return selectDialog;
    }
    private String idcardType;//识别类型
    private String photoName;//自定义拍照文件前缀名
    private int photoType;//自定义拍照文件类型
    private String picNo;//图片编号
    private String picType;//拍照类型，如：ZM，正面  FM反面


    private int hhStatusCode=-1;
    /**
     * Passed unchanged to the camera module under the key ocrConfig; the recognition path does not
     * use it.
     */
    private String ocrConfig;
    private int buttonType;//按钮样式，0为两个按钮都显示，1 只显示相册，2 只显示摄像
    private int cameraType;//1 只显示正面拍照 2 只显示反面拍照
    public void showDialog(Activity activity) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A fresh view and Dialog are built on every call, and the previous PhotoSelectDialog
        // reference is simply replaced.
        View v = layoutInflater.inflate(R.layout.hsobm_hh_select_dialog, null);
        PhotoSelectDialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        PhotoSelectDialog.setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = PhotoSelectDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // The attributes are edited in place and pushed back with onWindowAttributesChanged: full
        // width, wrap-content height, x of 0 and y equal to the display height in pixels.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        PhotoSelectDialog.onWindowAttributesChanged(wl);
        PhotoSelectDialog.setCanceledOnTouchOutside(true);
        Button btn_shibie = (Button) v.findViewById(R.id.btn_hh_shibie);
        Button btn_carmer = (Button) v.findViewById(R.id.btn_hh_carmer);
        Button btn_cancel = (Button) v.findViewById(R.id.btn_hh_Cancel);
        // By the code, 1 hides the camera button and 2 hides the recognition button. 0 or any
        // other value leaves both as the layout defines them, and Cancel is always present.
        if (buttonType == 1) {
            btn_carmer.setVisibility(View.GONE);
        } else if (buttonType == 2) {
            btn_shibie.setVisibility(View.GONE);
        }
        // Show is skipped while the activity is finishing, but the listeners below are still
        // attached either way.
        if (!activity.isFinishing() && !PhotoSelectDialog.isShowing()) {
            PhotoSelectDialog.show();
        }
        btn_shibie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action button dismisses the sheet before launching, so the chooser is gone
                // when the next screen appears.
                PhotoSelectDialog.dismiss();
                openShiBieHH();

            }
        });
        btn_carmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectDialog.dismiss();
                openCameraHH();


            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectDialog.dismiss();
            }
        });
    }

    private void openCameraHH() {
        try {
            JSONObject paramsJSONObj = new JSONObject();
             // JSONObject.put removes the key when the value is null, so unset string fields such
             // as photoName are absent from the parameters. Unset int fields are sent as 0.
             paramsJSONObj.put("ocrConfig", ocrConfig);
             paramsJSONObj.put("picNo", picNo);
             paramsJSONObj.put("picType", picType);
             paramsJSONObj.put("photoType", photoType);
             paramsJSONObj.put("cameraType", cameraType);
             paramsJSONObj.put("photoName", photoName);
             // Captures go to a takePictures subfolder of the directory returned by
             // ImgFileUtils.getStorageDirectory().
             paramsJSONObj.put("filePath", ImgFileUtils.getStorageDirectory() + "/takePictures/");
             paramsJSONObj.put("idcardType", idcardType);
            GmuManager.getInstance().openGmu(ObmActivity.getInstance(), "gmu://zjcamaer", paramsJSONObj, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三方证件识别
     */
    private void openShiBieHH(){
        try {
            Intent intent =new Intent(ObmActivity.getInstance(), IDCardHhActivity.class);
            intent.putExtra("type",idcardType);
            Bundle bundle=new Bundle();
            // The bundle is empty, so putExtras adds nothing beyond the type extra.
            intent.putExtras(bundle);
            ObmActivity.getInstance().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getButtonType() {
        return buttonType;
    }

    public int getCameraType() {
        return cameraType;
    }

    public String getIdcardType() {
        return idcardType;
    }

    public String getOcrConfig() {
        return ocrConfig;
    }

    public String getPhotoName() {
        return photoName;
    }

    public int getPhotoType() {
        return photoType;
    }

    public String getPicNo() {
        return picNo;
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

    public void setIdcardType(String idcardType) {
        this.idcardType = idcardType;
    }

    public void setOcrConfig(String ocrConfig) {
        this.ocrConfig = ocrConfig;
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
