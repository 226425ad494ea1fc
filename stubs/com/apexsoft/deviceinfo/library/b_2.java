// Stand-in for the ApexSoft device-info collector (the vendor SDK is not served): collects this
// device's fields from Android APIs into a c_2 result.
package com.apexsoft.deviceinfo.library;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class b_2 {

    private static b_2 instance;
    private final Context context;

    private b_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized b_2 r(Context context) {
        if (instance == null) {
            instance = new b_2(context);
        }
        return instance;
    }

    /** Collects the info; code 0 when every field was read, else the number of missing fields. */
    public c_2 q(int mode, int flags) {
        String[][] fields = {
                {"OSV", Build.VERSION.RELEASE},
                {"MODEL", Build.MODEL},
                {"BRAND", Build.BRAND},
                {"AID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)},
                {"PKG", context.getPackageName()},
                {"TIME", String.valueOf(System.currentTimeMillis())}};
        StringBuilder sb = new StringBuilder();
        int missing = 0;
        for (String[] f : fields) {
            if (TextUtils.isEmpty(f[1])) {
                missing++;
            }
            sb.append(sb.length() > 0 ? ";" : "").append(f[0]).append('=').append(f[1] == null ? "" : f[1]);
        }
        return new c_2(missing, sb.toString(), c_2.KEY_VERSION);
    }
}
