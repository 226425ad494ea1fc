/*
 * Both click defaults read their manifest key and pass it to openPage, which starts
 * FmHybridActivity with the value as its "uri" extra.
 */
package com.talsaza.femas.common.interfaces;

import android.content.Context;
import android.content.Intent;

import com.talsaza.femas.common.activity.FmHybridActivity;
import com.talsaza.femas.common.util.FmStringUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;

/**
 * Default bodies of {@link IFmPolicyRuleListener}: open the page set in the manifest meta-data
 * FEMASAPP_PRIVACY_POLICY_URL / FEMASAPP_USER_AGREEMENT_URL (a URL or a page in the assets).
 */
public final class FmPolicyRuleListenerDefaults {

    private FmPolicyRuleListenerDefaults() {
    }

    /**
     * The listener argument is not used; only the context decides where the page is started from.
     */
    public static void onPrivacyPolicyClick(IFmPolicyRuleListener listener, Context context) {
        openPage(context, FmSystemInfoUtil.getAppMetaStr(context, "FEMASAPP_PRIVACY_POLICY_URL"));
    }

    public static void onUserAgreementClick(IFmPolicyRuleListener listener, Context context) {
        openPage(context, FmSystemInfoUtil.getAppMetaStr(context, "FEMASAPP_USER_AGREEMENT_URL"));
    }

    private static void openPage(Context context, String uri) {
        // A missing key gives "" from getAppMetaStr, so the click does nothing instead of opening
        // an empty page.
        if (FmStringUtil.isNullOrEmpty(uri)) return;
        Intent intent = new Intent(context, FmHybridActivity.class);
        intent.putExtra("uri", uri);
        // The context may be an application or service context, and starting an activity from
        // outside an activity without NEW_TASK throws on Android.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
