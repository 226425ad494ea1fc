/*
 * Collects device information for a supervision record chosen by broker ID and returns it,
 * together with the device IP and MAC address, to an IFmDeepListener as a DeepSupervise. One
 * shared instance holds the application context and the latest listener. getDeepInfo can first
 * check phone and network/location permissions through EasyPermissions, then picks a collector by
 * brokerId. Each collector, whether it runs inline, in an AsyncTask or through a UserApi callback,
 * passes its result to callBackDeepInfo. That method builds the record, calls the stored listener
 * and records a getMacAddress event.
 */
package com.talsaza.femas.deep.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.apexsoft.deviceinfo.library.b_2;
import com.apexsoft.deviceinfo.library.c_2;
import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.deep.bean.DeepSupervise;
import com.talsaza.femas.deep.util.IPUtil;
import com.talsaza.femas.deep.util.MacUtil;
import com.wellebex.base.HsSysInfoUtils;
import com.sfit.ctp.info.DeviceInfoManager;

import trade.ResIds;

import java.util.Arrays;
import java.util.HashMap;

import org.skylark.deepsupervise.UserApi;

import pub.devrel.easypermissions.EasyPermissions;

public class FemasDeepApi {

    private static final String TAG = FemasDeepApi.class.getSimpleName();

    public static final byte HAS_ALL_PERMISSIONS = 0;
    public static final byte NO_PHONE_PERMISSIONS = 1;
    public static final byte NO_LOCATION_PERMISSIONS = 2;
    public static final byte NO_ALL_PERMISSIONS = 3;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FemasDeepApi instance;
    private final Context context;
    private IFmDeepListener listenerRef;

    public static FemasDeepApi getInstance(Context context) {
        if (instance == null) {
            synchronized (FemasDeepApi.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls get the same instance
                    // whatever context they pass.
                    instance = new FemasDeepApi(context);
                }
            }
        }
        return instance;
    }

    private FemasDeepApi(Context context) {
        // Keeping the application context stops the singleton from holding on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Each group needs every one of its permissions. For example, phone granted but
     * ACCESS_FINE_LOCATION denied gives NO_LOCATION_PERMISSIONS (2), because the location
     * permissions sit in the network group.
     */
    public byte checkPermissions() {
        String[] phones = getPhonePermissions();
        String[] networks = getNetworkPermissions();
        boolean hasPhone = hasPermissions(phones);
        boolean hasNetwork = hasPermissions(networks);
        if (!hasPhone && !hasNetwork) {
            return NO_ALL_PERMISSIONS;
        }
        if (!hasPhone) {
            return NO_PHONE_PERMISSIONS;
        }
        if (!hasNetwork) {
            return NO_LOCATION_PERMISSIONS;
        }
        return HAS_ALL_PERMISSIONS;
    }

    public void requestPermissions(Activity activity) {
        String[] permissions = getAllPermissions();
        startPermissionRequest(activity, permissions);
    }

    public void getDeepInfo(Activity activity, String brokerId, IFmDeepListener listener) {
        getDeepInfo(true, activity, brokerId, listener);
    }

    public void getDeepInfo(boolean needCheckPermissions, Activity activity, String brokerId, IFmDeepListener listener) {
        if (needCheckPermissions) {
            String[] permissions = getAllPermissions();
            // If any permission is missing, a request is started and the listener at once gets
            // false with "noPermissions". The caller must call getDeepInfo again after the grant,
            // and listenerRef is not changed on this path.
            if (!hasPermissions(permissions)) {
                startPermissionRequest(activity, permissions);
                if (listener != null) {
                    listener.callBack(false, "noPermissions", null);
                }
                return;
            }
        }

        // Held until the next call replaces it, so a late asynchronous result goes to the most
        // recent listener.
        listenerRef = listener;
        // Matches are exact except for "ufx", which ignores case; a null or unknown brokerId falls
        // through to the AsyncTask collector.
        if ("432".equals(brokerId) || "411".equals(brokerId)) {
            collectApexInfo(context);
        } else if ("111".equals(brokerId)) {
            collectFemasInfo(context);
        } else if ("ufx".equalsIgnoreCase(brokerId) || "311".equals(brokerId) || "312".equals(brokerId)) {
            collectUfxInfo();
        } else {
            new CollectInfoTask().execute();
        }
    }

    private String[] getAllPermissions() {
        String[] phones = getPhonePermissions();
        String[] networks = getNetworkPermissions();
        // Phone permissions come first; on API 30 and later the result has five entries,
        // READ_PHONE_NUMBERS followed by the four network ones.
        String[] permissions = Arrays.copyOf(phones, phones.length + networks.length);
        System.arraycopy(networks, 0, permissions, phones.length, networks.length);
        return permissions;
    }

    private String[] getPhonePermissions() {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permission = Manifest.permission.READ_PHONE_NUMBERS;
        } else {
            permission = Manifest.permission.READ_PHONE_STATE;
        }
        return new String[]{permission};
    }

    private String[] getNetworkPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    private boolean hasPermissions(@NonNull String[] permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    private void startPermissionRequest(Activity activity, @NonNull String[] permissions) {
        EasyPermissions.requestPermissions(activity, activity.getString(ResIds.deep_permission_rationale),
                112, permissions);
    }

    private void collectApexInfo(Context context) {
        // Runs on the caller's thread, so the listener is called before getDeepInfo returns.
        b_2 collector = b_2.r(context);
        c_2 apexInfo = collector.q(0, 0);
        callBackDeepInfo(apexInfo.b(), apexInfo.c(), apexInfo.a(), "apex");
        Log.d(TAG, "ApexSoft");
    }

    private void collectUfxInfo() {
        HsSysInfoUtils.getInstance().init(context);
        String sysInfo = HsSysInfoUtils.getInstance().getSysInfo();
        String sysInfoCompletion = HsSysInfoUtils.getInstance().getSysInfoCompletion();
        String type = HsSysInfoUtils.getInstance().getAbnormalType();
        // The abnormal type is parsed as an int and becomes the record's code; a positive value
        // also logs the detailed error.
        int code = Integer.parseInt(type);
        if (code > 0) {
            String detailError = HsSysInfoUtils.getInstance().getDetailError();
            Log.d(TAG, "getUfxInfo: " + detailError);
        }
        callBackDeepInfo(sysInfo, sysInfoCompletion, code, "ufx");
        Log.d(TAG, "UFX");
    }

    /**
     * The class is inner so it can reach context and callBackDeepInfo. Collection runs on a
     * background thread, and onPostExecute delivers the result on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class CollectInfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String data = DeviceInfoManager.p(context);
            // This string becomes the record's authCode, with no key version and code -1.
            return b.b.a_2.f(data, Base64.NO_WRAP);
        }

        @Override
        protected void onPostExecute(String result) {
            callBackDeepInfo(result, null, -1, "ctp");
            Log.d(TAG, "CTP");
        }
    }

    private void collectFemasInfo(Context context) {
        UserApi deepUserApi = UserApi.getInstance(context);
        // onPrepared is ignored; only onCompleted delivers a result, and its codeComplete is
        // dropped in favour of -1.
        deepUserApi.cffexit_staticGetSystemInfo(true, new UserApi.Listener() {
            @Override
            public void onPrepared(int codePrepared, String reqID) {
            }

            @Override
            public void onCompleted(int codeComplete, String systemInfo) {
                callBackDeepInfo(systemInfo, null, -1, "femas");
                Log.d(TAG, "Femas / isProduct:true");
            }
        });
    }

    /**
     * Copies authCode, keyVersion, code and type into the record unchanged; IP and MAC are looked
     * up again on every call.
     */
    private void callBackDeepInfo(String authCode, String keyVersion, int code, String type) {
        HashMap<String, Object> map = new HashMap<>();
        String ip = IPUtil.getIPAddress(context);
        // map goes to MacUtil and is later sent as the event payload, together with ip and mac.
        String mac = MacUtil.getMacAddress(context, ip, map);
        // When MacUtil returns null or an empty string, a second helper supplies the MAC instead.
        if (TextUtils.isEmpty(mac)){
            mac = org.skylark.hybridx.i0.a_2.a(context);
        }
        DeepSupervise superviseLogin = new DeepSupervise(ip, mac, authCode);
        superviseLogin.setKeyVersion(keyVersion);
        superviseLogin.setCode(code);
        superviseLogin.setType(type);
        // The listener is called before the event is recorded, and the event is recorded even when
        // no listener is stored.
        if (listenerRef != null) {
            IFmDeepListener listener = listenerRef;
            if (listener != null) {
                listener.callBack(true, null, superviseLogin);
            }
        }

        // 埋点数据
        map.put("ip", ip);
        map.put("getMacAddress", mac);
        FemasBaseApi.getInstance().recordEvent(context, "getMacAddress", map);

        Log.d(TAG, "callBackDeepInfo: " + FmGsonUtil.toJson(superviseLogin));
    }
    
}
