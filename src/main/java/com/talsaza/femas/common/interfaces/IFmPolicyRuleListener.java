/*
 * Callbacks for the user's policy consent and for taps on the privacy-policy and user-agreement
 * links.
 */
package com.talsaza.femas.common.interfaces;

import android.content.Context;

public interface IFmPolicyRuleListener {

    void onPolicyRuleCallBack(boolean agreed);

    void onPrivacyPolicyClick(Context context);

    void onUserAgreementClick(Context context);
}
