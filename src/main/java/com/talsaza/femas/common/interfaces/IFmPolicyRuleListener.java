package com.talsaza.femas.common.interfaces;

import android.content.Context;

public interface IFmPolicyRuleListener {

    void onPolicyRuleCallBack(boolean agreed);

    default void onPrivacyPolicyClick(Context context) {
        FmPolicyRuleListenerDefaults.onPrivacyPolicyClick(this, context);
    }

    default void onUserAgreementClick(Context context) {
        FmPolicyRuleListenerDefaults.onUserAgreementClick(this, context);
    }
}
