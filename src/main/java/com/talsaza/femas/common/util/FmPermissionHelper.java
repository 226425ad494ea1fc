/*
 * Requests Android runtime permissions through EasyPermissions for an Activity or Fragment host
 * and runs a caller's listener once the request is settled. Each request is recorded in the static
 * PermissionArray under a code derived from the permission array, together with its force flag,
 * rationale text and a weakly held listener. Before the request is sent, injectProxy swaps the
 * request's internal helper for FmPermissionsHelperProxy, which either requests at once or shows
 * an FmConfirmDialog rationale first. The host must pass its permission results to
 * onRequestPermissionsResult, which calls back directly for normal requests and routes forced ones
 * through Receiver, which can send the user to the app's settings page.
 */
package com.talsaza.femas.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talsaza.femas.common.R;
import com.talsaza.femas.common.view.dialog.FmConfirmDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class FmPermissionHelper {
    /**
     * Shared by every host; entries are keyed by request code and live until callBack removes them
     * or the size cap in put clears them.
     */
    private static final PermissionArray pendingRequests = new PermissionArray();

    // 通过反射把请求内部的 PermissionHelper 替换为代理，以使用自定义的解释对话框
    private static void injectProxy(PermissionRequest request, boolean forceFlag) {
        // Only fields declared on the request's own class are scanned, and the loop stops at the
        // first field whose type can hold a PermissionHelper, so at most one field is replaced.
        for (Field field : request.getClass().getDeclaredFields()) {
            if (field.getType().isAssignableFrom(PermissionHelper.class)) {
                field.setAccessible(true);
                try {
                    PermissionHelper<?> helper = (PermissionHelper<?>) field.get(request);
                    // The proxy wraps the original helper and forwards every request to it, so
                    // only how the rationale is shown changes.
                    field.set(request, new FmPermissionsHelperProxy<>(helper, forceFlag));
                } catch (IllegalAccessException e) {
                    // On failure the field keeps the original helper and the request goes out
                    // unchanged.
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 是否已经获取到已申请的权限
     *
     * @param context     上下文环境
     * @param permissions 权限列表
     * @return 是否已授权
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * 权限请求回调
     *
     * @param host             上下文环境
     * @param requestCode      请求码
     * @param permissions      权限列表
     * @param grantResultArray 授权结果
     * @return 请求码是否已经被当前对象请求过
     */
    public static boolean onRequestPermissionsResult(Object host, int requestCode,
                                                     String[] permissions, int[] grantResultArray) {
        // Only codes recorded by requestPermissions are handled; returning false tells the host
        // that the code belongs to someone else.
        if (Objects.nonNull(pendingRequests.get(requestCode))) {
            // Forced requests let EasyPermissions split the results and call Receiver; for normal
            // requests the listener runs and the entry is removed whatever the grant results were.
            if (pendingRequests.isForce(requestCode)) {
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResultArray, new Receiver(host));
            } else {
                pendingRequests.callBack(requestCode);
            }
            return true;
        }
        return false;
    }

    /**
     * 权限请求
     *
     * @param host           上下文环境
     * @param permArray      权限
     * @param rationale      提示文字
     * @param onPermListener 回调
     */
    public static void requestPermissions(Object host, String[] permArray, String rationale,
                                           OnPermissionListener onPermListener) {
        requestPermissions(host, permArray, rationale, false, onPermListener);
    }

    /**
     * 权限请求
     *
     * @param host           上下文环境
     * @param permArray      权限
     * @param rationale      提示文字
     * @param forceFlag      强制标志
     * @param onPermListener 回调
     */
    public static void requestPermissions(Object host, String[] permArray, String rationale,
                                          boolean forceFlag, OnPermissionListener onPermListener) {
        if (host instanceof Activity) {
            Activity activity = (Activity) host;
            // The same permissions in the same order always give the same code, so repeating a
            // request replaces the earlier entry, while a different order gives a different code.
            int requestCode = Math.abs(Arrays.hashCode(permArray));
            // Recorded before the check so that callBack on the next line finds the listener even
            // when nothing has to be requested.
            pendingRequests.put(requestCode, permArray, forceFlag, rationale, onPermListener);
            // When every permission is already held, the listener runs synchronously and no system
            // dialog is shown.
            if (hasPermissions(activity, permArray)) {
                pendingRequests.callBack(requestCode);
            } else {
                PermissionRequest request = new PermissionRequest.Builder(activity, requestCode, permArray)
                        .setRationale(rationale)
                        .setPositiveButtonText(activity.getString(R.string.femascommon_action_confirm))
                        .setNegativeButtonText(activity.getString(R.string.femascommon_action_cancel)).build();
                // Must happen after build and before the request is sent, since sending is what
                // may call the helper's rationale method.
                injectProxy(request, forceFlag);
                EasyPermissions.requestPermissions(request);
            }
        }
        // A host that is neither an Activity nor a Fragment matches neither branch, so nothing is
        // recorded or requested and the listener never runs.
        if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            int requestCode = Math.abs(Arrays.hashCode(permArray));
            pendingRequests.put(requestCode, permArray, forceFlag, rationale, onPermListener);
            if (hasPermissions(fragment.getContext(), permArray)) {
                pendingRequests.callBack(requestCode);
            } else {
                PermissionRequest request = new PermissionRequest.Builder(fragment, requestCode, permArray)
                        .setRationale(rationale)
                        .setPositiveButtonText(fragment.getString(R.string.femascommon_action_confirm))
                        .setNegativeButtonText(fragment.getString(R.string.femascommon_action_cancel)).build();
                injectProxy(request, forceFlag);
                EasyPermissions.requestPermissions(request);
            }
        }
    }

    /**
     * Receives no grant result; a caller that needs to know the outcome must check hasPermissions
     * itself.
     */
    public interface OnPermissionListener {
        void callBack();
    }

    /**
     * Created only for forced requests; the host decides which context is used and which
     * permanent-denial check applies.
     */
    private static class Receiver implements EasyPermissions.PermissionCallbacks {
        private final Object host;

        public Receiver(Object host) {
            this.host = host;
        }

        /**
         * Opens this app's details page in system settings, where the user can grant the
         * permission by hand, then closes the dialog.
         */
        private static void openAppSettings(Context context, DialogInterface dialog, int which) {
            Uri uri = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            context.startActivity(intent);
            dialog.dismiss();
        }

        /**
         * 权限被拒绝，需要弹出解释对话框打开应用权限设置
         *
         * @param requestCode 请求码
         * @param list        拒绝的权限集合
         */
        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
            // isForce returns false for a code with no entry, so a missing entry falls into this
            // branch, where callBack finds no listener and only removes.
            boolean forceFlag = pendingRequests.isForce(requestCode);
            if (!forceFlag) {
                pendingRequests.callBack(requestCode);
                return;
            }
            Context context = null;
            boolean goSettings = false;
            if (host instanceof Activity) {
                Activity activity = (Activity) host;
                context = activity;
                goSettings = EasyPermissions.somePermissionPermanentlyDenied(activity, list);
            }
            if (host instanceof Fragment) {
                Fragment fragment = (Fragment) host;
                context = fragment.getContext();
                goSettings = EasyPermissions.somePermissionPermanentlyDenied(fragment, list);
            }
            // For a forced denial the listener is not called and the entry stays; the dialog
            // appears only when some permission is permanently denied, otherwise nothing more
            // happens.
            if (goSettings) {
                String rationale = pendingRequests.getTip(requestCode);
                // A separate variable is needed because the lambda can only capture a variable
                // that is never reassigned, and context is.
                Context settingsContext = context;
                Dialog dialog = new FmConfirmDialog.Builder<>(context)
                        .setContent(rationale + "\n" + context.getString(R.string.femascommon_rationale_denied))
                        .setPositiveButton(context.getString(R.string.femascommon_action_confirm), (d, which) -> {
                            openAppSettings(settingsContext, d, which);
                        })
                        .setNegativeButton(context.getString(R.string.femascommon_action_cancel), null)
                        .setNegativeButtonVisibility(forceFlag ? View.GONE : View.VISIBLE)
                        .build();
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        /**
         * 权限被授权，所有权限均已授权时回调
         *
         * @param requestCode 请求码
         * @param list        授权的权限
         */
        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
            // Rechecks every recorded permission, so the listener runs only when all of them are
            // held, not when just part of the list was granted.
            String[] permArray = pendingRequests.get(requestCode);
            if (host instanceof Activity && hasPermissions((Activity) host, permArray)) {
                pendingRequests.callBack(requestCode);
            }
            if (host instanceof Fragment && hasPermissions(((Fragment) host).getContext(), permArray)) {
                pendingRequests.callBack(requestCode);
            }
        }

        /**
         * Results are already dispatched to the granted and denied methods above.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Do nothing
        }
    }

    /**
     * 权限申请代理宿主
     *
     * @param <T> 宿主类型
     */
    private static class FmPermissionsHelperProxy<T> extends PermissionHelper<T> {
        /**
         * The original helper; every call except showing the rationale is passed straight to it.
         */
        private final PermissionHelper<T> helper;
        private final boolean forceFlag;

        @SuppressLint("RestrictedApi")
        private FmPermissionsHelperProxy(T host, PermissionHelper<T> helper, boolean forceFlag) {
            // The original helper's host is reused so the proxy reports the same host.
            super(host);
            this.helper = helper;
            this.forceFlag = forceFlag;
        }

        @SuppressLint("RestrictedApi")
        public FmPermissionsHelperProxy(PermissionHelper<T> helper) {
            this(helper.getHost(), helper, false);
        }

        @SuppressLint("RestrictedApi")
        public FmPermissionsHelperProxy(PermissionHelper<T> helper, boolean forceFlag) {
            this(helper.getHost(), helper, forceFlag);
        }

        /**
         * Runs from the confirm button: the system request is sent first, then the rationale
         * dialog is closed.
         */
        private void requestAndDismiss(int requestCode, String[] perms, DialogInterface dialog, int which) {
            helper.directRequestPermissions(requestCode, perms);
            dialog.dismiss();
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void directRequestPermissions(int requestCode, @NonNull String... perms) {
            helper.directRequestPermissions(requestCode, perms);
        }

        @Override
        @SuppressLint("RestrictedApi")
        public Context getContext() {
            return helper.getContext();
        }

        @Override
        @SuppressLint("RestrictedApi")
        public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
            return helper.shouldShowRequestPermissionRationale(perm);
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void showRequestPermissionRationale(
                String rationale, String positiveText, String negativeText,
                int theme, int requestCode, String... perms) {
            // Normal requests skip the rationale and go straight to the system request; forced
            // ones show a non-cancellable dialog whose confirm button sends it.
            if (!forceFlag) {
                helper.directRequestPermissions(requestCode, perms);
            } else {
                Dialog dialog = new FmConfirmDialog.Builder<>(getContext())
                        .setContent(rationale)
                        .setPositiveButton(positiveText, (d, which) -> {
                            requestAndDismiss(requestCode, perms, d, which);
                        })
                        .setNegativeButton(negativeText, null)
                        .build();
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Request code to permission array, with parallel sparse arrays for force flag, tip and
     * listener that put and remove keep in step.
     */
    private static class PermissionArray extends SparseArray<String[]> {
        /**
         * 记录是否强制标志
         */
        @NonNull
        private final SparseBooleanArray forceFlags = new SparseBooleanArray();

        /**
         * 提示信息
         */
        @NonNull
        private final SparseArray<String> tips = new SparseArray<>();

        /**
         * Held weakly, so the caller must keep its own reference to the listener until it runs, or
         * callBack finds it cleared and skips it.
         */
        private final SparseArray<WeakReference<OnPermissionListener>> listeners = new SparseArray<>();

        /**
         * The entry is removed whether or not the listener was still reachable, so each recorded
         * request calls back at most once.
         */
        public final void callBack(int requestCode) {
            WeakReference<OnPermissionListener> ref = listeners.get(requestCode);
            if (Objects.nonNull(ref)) {
                OnPermissionListener listener = ref.get();
                if (Objects.nonNull(listener)) {
                    listener.callBack();
                }
            }
            remove(requestCode);
        }

        /**
         * 获取特定请求号的提示信息
         *
         * @param requestCode 请求号
         * @return 提示信息
         */
        public final String getTip(int requestCode) {
            return tips.get(requestCode);
        }

        /**
         * 是否强制
         *
         * @param requestCode 请求号
         * @return 是否强制
         */
        public final boolean isForce(int requestCode) {
            // Unknown codes count as not forced.
            return forceFlags.get(requestCode, false);
        }

        /**
         * Without a listener, a later callBack only removes the entry.
         */
        public final void put(int requestCode, String[] permissions, boolean forceFlag, String tip) {
            put(requestCode, permissions, forceFlag, tip, null);
        }

        public final void put(int requestCode, String[] permissions, boolean forceFlag, String tip, OnPermissionListener listener) {
            // Checked before adding: with 10 entries stored, the 11th put, even one reusing an
            // existing code, clears all four arrays, and results for the dropped codes then make
            // onRequestPermissionsResult return false.
            if (size() >= 10) {
                clear();
                forceFlags.clear();
                tips.clear();
                listeners.clear();
            }
            super.put(requestCode, permissions);
            forceFlags.put(requestCode, forceFlag);
            tips.put(requestCode, tip);
            // A null listener leaves any earlier listener stored under the same code in place.
            if (Objects.nonNull(listener)) {
                listeners.put(requestCode, new WeakReference<>(listener));
            }
        }

        @Override
        public final void remove(int requestCode) {
            // All four arrays are cleared for the code so a later put starts without a stale flag,
            // tip or listener.
            super.remove(requestCode);
            forceFlags.delete(requestCode);
            tips.remove(requestCode);
            listeners.remove(requestCode);
        }
    }
}
