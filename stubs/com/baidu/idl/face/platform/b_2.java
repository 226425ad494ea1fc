// Stand-in for the Baidu face SDK's manager (not served). Its licence check stays in force: no
// licence can be had here, so initialisation always refuses.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.j.a_2;

/** The face SDK's entry: licence initialisation and the capture settings. */
public class b_2 {
    private static b_2 instance;

    public static synchronized b_2 m() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Licence check for licenceId / the licence file: always refused. */
    public void q(Context context, String licenseId, String licenseFileName, a_2 callback) {
        callback.initFailure(-1, "license " + licenseId + " (" + licenseFileName + ") not accepted");
    }

    public FaceConfig l() {
        return new FaceConfig();
    }

    /** Takes the capture settings; no capture runs here. */
    public void v(FaceConfig faceConfig) {
    }

    /** Releases the SDK: it holds nothing. */
    public void s() {
    }
}
