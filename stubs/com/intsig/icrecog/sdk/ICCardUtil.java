// Stand-in for the Intsig ID-card image recognizer (the SDK is not served). Its app-key check stays
// in force and a stand-in has no key service: initialisation is always refused, and a recognition
// without a working recognizer reports that error to the listener.
package com.intsig.icrecog.sdk;

import android.app.Application;

import java.io.File;

public class ICCardUtil {
    /** @return 0 when ready; here always the app-key refusal */
    public static int initICCardRecognizer(Application app, String appKey, int modelResId, File tmpDir) {
        return CommonUtil.APP_KEY_REFUSED;
    }

    public static void recognizeCard(String imagePath, IRecogStatusListener listener) {
        listener.onRecognizeError(CommonUtil.NOT_INITIALISED);
    }

    public static void releaseICCardRecognizer() { }
}
