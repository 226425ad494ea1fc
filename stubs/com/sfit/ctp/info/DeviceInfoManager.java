// Stand-in for the CTP terminal-info collector (the SFIT SDK is not served): gathers this
// device's fields from Android APIs as "key=value" pairs joined with "@".
package com.sfit.ctp.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfoManager {

    public static String p(Context context) {
        return "OS=Android " + Build.VERSION.RELEASE
                + "@MODEL=" + Build.MANUFACTURER + " " + Build.MODEL
                + "@AID=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "@LANG=" + Locale.getDefault().toLanguageTag()
                + "@TZ=" + TimeZone.getDefault().getID()
                + "@TIME=" + System.currentTimeMillis();
    }
}
