// Stand-in for the CFMMC account-opening SDK's screen (the SDK is not served): shows the entry URL
// it was given and, when the person leaves it, reports through the "cfmmcCallback" extra.
package com.cfmmc.app.cfmmckh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cfmmc.app.cfmmckh.handle.CfmmcCallback;

public class CfmmcMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("cfmmcUrl"));
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Object callback = getIntent().getSerializableExtra("cfmmcCallback");
        if (isFinishing() && callback instanceof CfmmcCallback) {
            ((CfmmcCallback) callback).cfmmcBack(RESULT_CANCELED, "cancel");
        }
    }
}
