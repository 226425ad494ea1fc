/*
 * Prepares and starts a page through HSOBMManager. The static launch debounces the call, shows
 * loading and fetches DEEP data for the requested counter. After the listed runtime permissions
 * are granted, it starts this activity with the DEEP data and page URL as extras. onCreate turns
 * that data into an HSOBMInfo JSON string, hands it to HSOBMManager as the device id, opens the
 * URL and finishes straight away.
 */
package com.talsaza.femas.wellebex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talsaza.femas.common.manager.FmWidgetManager;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmPermissionHelper;
import com.talsaza.femas.deep.api.FemasDeepApi;
import com.talsaza.femas.deep.api.IFmDeepListener;
import com.talsaza.femas.deep.bean.DeepSupervise;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellebex.obmbase.activity.PermissionsActivity;
import com.wellebex.obmbase.util.HSOBMManager;

import org.json.JSONObject;

public class WellebexInitActivity extends PermissionsActivity {

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Shared by all launch calls through isFastClick. Because it starts at 0, the first call is
     * never treated as fast.
     */
    private static long lastClickTime = 0;

    public static void launch(Activity context, String params) {

        if (isFastClick()) {
            return;
        }

        FmWidgetManager.showLoading(context);

        JSONObject paramsJson = FmGsonUtil.fromJson(params);
        // A missing counter key yields an empty string, which is lowercased and passed on as the
        // DEEP counter.
        String counter = paramsJson.optString("counter").toLowerCase();

        //h5Url用于启动页面，兼容小写h5url
        String h5Url = paramsJson.optString("h5Url");
        if (TextUtils.isEmpty(h5Url)) {
            h5Url = paramsJson.optString("h5url");
        }
        // When params carries neither h5Url nor h5url, the whole params string is used as the URL.
        if (TextUtils.isEmpty(h5Url)) {
            //无h5Url时params直接作为h5Url
            h5Url = params;
        }
        // A final copy is needed for the listener, because h5Url is reassigned above.
        String finalH5Url = h5Url;
        FemasDeepApi.getInstance(context).getDeepInfo(false, context, counter, new IFmDeepListener() {
            @Override
            public void callBack(boolean isSuccess, String errorMsg, DeepSupervise deepSuperviseData) {

                // Loading is hidden on both outcomes. On failure launch ends here without starting
                // anything.
                FmWidgetManager.hideLoading();

                if (!isSuccess) {
                    return;
                }
                // startWellebexActivity runs only from the callback passed to FmPermissionHelper,
                // so the activity is started only after that helper invokes it.
                FmPermissionHelper.requestPermissions(context, PERMISSIONS, "应用需要开启存储、摄像头、录音和电话权限", true, () -> {
                    startWellebexActivity(context, deepSuperviseData, finalH5Url);
                });
            }

            private static void startWellebexActivity(Activity context, DeepSupervise deepSuperviseData, String h5Url) {
                try {
                    Intent intent = new Intent(context, WellebexInitActivity.class);
                    intent.putExtra("deepSupervise", deepSuperviseData);
                    intent.putExtra("url", h5Url);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Updates lastClickTime on every call, even a rejected one. Calls at t, t+1500 and t+3000 ms
     * make both the second and third fast, since each gap is 1500 ms, under the 2000 ms window.
     */
    private static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean isFast = time - lastClickTime < 2000;
        lastClickTime = time;
        return isFast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // Both extras set by startWellebexActivity are required; if either is missing the activity
        // closes at once.
        if (!intent.hasExtra("deepSupervise") || !intent.hasExtra("url")) {
            finish();
            return;
        }
        String url = intent.getStringExtra("url");
        DeepSupervise deepSuperviseData = (DeepSupervise) getIntent().getSerializableExtra("deepSupervise");

        HSOBMManager.checkPermissions(this);
        HSOBMManager.setPackageName(getApplicationContext().getPackageName());

        HSOBMInfo hsobmInfo = new HSOBMInfo();

        // Type is matched case-insensitively. ctp fills only the ctp field and ufx fills the three
        // uf20 fields. Any other type leaves every field null, so the JSON is an empty object.
        if ("ctp".equalsIgnoreCase(deepSuperviseData.getType())) {
            hsobmInfo.setCtp_app_sys_info(deepSuperviseData.getCollectInfo());
        }
        if ("ufx".equalsIgnoreCase(deepSuperviseData.getType())) {
            hsobmInfo.setUf20_app_abnormal_type(deepSuperviseData.getCode() + "");
            hsobmInfo.setUf20_app_sys_info(deepSuperviseData.getCollectInfo());
            hsobmInfo.setUf20_app_sys_info_integrity(deepSuperviseData.getKeyVersion());
        }
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

        HSOBMManager.setDeviceId(gson.toJson(hsobmInfo));

        HSOBMManager.init(getApplicationContext());

        HSOBMManager.openOBM(this, url);

        // Finishing right after openOBM leaves no screen of this activity behind.
        finish();
    }
}
