/*
 * Shows a dialog that asks for privacy consent and cannot be cancelled, and stores acceptance in
 * shared preferences under hasShowRule, which checkPolicyRule reads. The static show methods build
 * it through the private Builder, which hands the IFmPolicyRuleListener to the dialog. Tapping a
 * 《…》 link calls the listener according to its text. Accepting writes the flag before calling
 * onPolicyRuleCallBack(true). Declining ends the process without writing it.
 */
package com.talsaza.femas.common.view.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.talsaza.femas.common.interfaces.IFmPolicyRuleListener;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.util.FmSystemInfoUtil;

import res.femas.lib.common.ColorRes;
import res.femas.lib.common.StringRes;
import res.femas.lib.common.ThemeRes;

public class PolicyDialog extends FmConfirmDialog {

    /**
     * 该app是否按规则弹出过隐私声明弹窗
     */
    public static boolean checkPolicyRule(Context context) {
        // Returns false when the key was never written or was removed by resetPolicyRule; only
        // onPositiveClick writes true.
        SharedPreferences preferences = FmStorageManager.getFmSharedPreferences(context);
        return preferences.getBoolean("hasShowRule", false);
    }

    /**
     * 重置是否按规则弹出过隐私声明弹窗
     */
    public static void resetPolicyRule(Context context){
        SharedPreferences preferences = FmStorageManager.getFmSharedPreferences(context);
        // Removing the key makes checkPolicyRule fall back to its default of false, so the dialog
        // is due again.
        preferences.edit().remove("hasShowRule").apply();
    }

    /**
     * 显示隐私声明弹窗
     */
    public static void show(Context context, IFmPolicyRuleListener listener) {
        // No title is set here, unlike the overload below; ruleListener comes before build because
        // the listener is copied into the dialog when it is created.
        PolicyDialog dialog = new PolicyDialog.Builder(context)
                .ruleListener(listener)
                .setHeader(context.getString(StringRes.policy_header))
                .setContent(context.getString(StringRes.policy_content))
                .setNegativeButton("不同意并退出")
                .setPositiveButton("同意")
                .build();
        dialog.show();
    }

    /**
     * 显示隐私声明弹窗
     */
    public static void show(Context context,String title,String head,String content, IFmPolicyRuleListener listener) {
        PolicyDialog dialog = new PolicyDialog.Builder(context)
                .ruleListener(listener)
                .setTitle(title)
                .setHeader(head)
                .setContent(content)
                .setNegativeButton("不同意并退出")
                .setPositiveButton("同意")
                .build();
        dialog.show();
    }

    /**
     * Set only by Builder.newDialog and may be null, in which case link taps do nothing and
     * acceptance is stored without a callback.
     */
    private IFmPolicyRuleListener listener;

    private PolicyDialog(Context context) {
        super(context, ThemeRes.confirm_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both outside touches and the back key disabled, only the two buttons can close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // tvHeader and tvContent belong to the base class; each is rewritten with spans built from
        // the text it holds at this point.
        linkifyText(tvHeader);
        linkifyText(tvContent);
    }

    /**
     * Makes each 《 and the next 》 after it, brackets included, a coloured clickable span with no
     * underline. Example: in 请阅读《用户协议》和《隐私政策》 the first span covers 3 to 9 and the scan resumes at
     * 9, and the second covers 10 to 16. The first contains 协议 and calls onUserAgreementClick, and
     * the second contains 政策 and calls onPrivacyPolicyClick; bracketed text with neither word does
     * nothing.
     */
    private void linkifyText(TextView textView) {
        String agreementText = String.valueOf(textView.getText());
        if (TextUtils.isEmpty(agreementText)) return;

        final Context context = getContext();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(agreementText);

        char[] agreementTextChars = agreementText.toCharArray();
        int index = 0;
        while (index < agreementTextChars.length) {
            if ('《' == agreementTextChars[index]) {
                int beginIndex = index;
                // indexOf returns -1 when no 》 follows, so an unmatched 《 fails the check below
                // and the scan moves on by one character.
                int endIndex = agreementText.indexOf('》', index);
                if (endIndex > beginIndex) {
                    endIndex += 1;
                    final String linkText = agreementText.substring(beginIndex, endIndex);
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            if (listener != null) {
                                if (linkText.contains("协议")) {
                                    listener.onUserAgreementClick(context);
                                } else if (linkText.contains("政策")) {
                                    listener.onPrivacyPolicyClick(context);
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);//去除超链接的下划线
                        }
                    }, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.policy_link)),
                            beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Jumping past the span keeps a 《 inside it from starting a second,
                    // overlapping span.
                    index = endIndex;
                } else {
                    index++;
                }
            } else {
                index++;
            }
        }
        //设置点击过后的颜色
        textView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    @Override
    protected void onNegativeClick(View v) {
        super.onNegativeClick(v);
        // Ends the process right after the base handling; hasShowRule stays unset, so
        // checkPolicyRule is still false on the next start.
        System.exit(0);
    }

    @Override
    protected void onPositiveClick(View v) {
        // Ignores a tap that isFastOperate flags, so a single acceptance is not handled twice.
        if (FmSystemInfoUtil.isFastOperate())
            return;
        super.onPositiveClick(v);
        SharedPreferences preferences = FmStorageManager.getFmSharedPreferences(getContext());
        // apply updates the in-memory preferences at once, so a listener that calls
        // checkPolicyRule from onPolicyRuleCallBack already sees true.
        preferences.edit().putBoolean("hasShowRule", true).apply();
        if (listener != null) {
            listener.onPolicyRuleCallBack(true);
        }
    }

    private static class Builder extends FmConfirmDialog.Builder<PolicyDialog> {

        private IFmPolicyRuleListener listener;

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected PolicyDialog newDialog() {
            PolicyDialog dialog = new PolicyDialog(context);
            dialog.listener = listener;
            return dialog;
        }

        public Builder ruleListener(IFmPolicyRuleListener listener) {
            this.listener = listener;
            return this;
        }

    }

}
