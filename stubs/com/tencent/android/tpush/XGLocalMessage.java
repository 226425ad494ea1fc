// Stand-in for the Tencent push (TPNS) SDK's local notification (the SDK is not served).
package com.tencent.android.tpush;

public class XGLocalMessage {

    String title;
    String content;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
