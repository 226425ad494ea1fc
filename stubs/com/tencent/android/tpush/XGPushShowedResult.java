// Stand-in for the Tencent push (TPNS) SDK's shown-notification result (the SDK is not served).
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String content;
    private final String customContent;

    public XGPushShowedResult(String content, String customContent) {
        this.content = content;
        this.customContent = customContent;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult{customContent=" + customContent + "}";
    }
}
