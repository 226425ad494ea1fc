/*
 * Writes the message to the Android debug log only when the push API reports debug enabled, and
 * returns -1 when it does not.
 */
package push;

import android.util.Log;

import com.talsaza.femas.push.api.FemasPushApi;

public class PushLog {

    public static int debugLog(String tag, String content) {
        boolean isDebug = FemasPushApi.getInstance().isEnableDebug();
        if (isDebug) {
            return Log.d(tag, content);
        }
        return -1;
    }
}
