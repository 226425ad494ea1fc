// Stand-in for the Intsig ID-card scanner screen (the SDK is not served). Its app-key check stays
// in force and a stand-in has no key service: every start is refused with RESULT_CANCELED and
// EXTRA_KEY_RESULT_ERROR_CODE, as the caller reads a failed scan.
package com.intsig.idcardscan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ISCardScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("EXTRA_KEY_RESULT_ERROR_CODE", CommonUtil.APP_KEY_REFUSED));
        finish();
    }
}
