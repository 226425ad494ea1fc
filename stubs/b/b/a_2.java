// Stand-in for the encoder shipped with the CTP collector (not served): Base64 of the UTF-8 text,
// flags as in android.util.Base64 (2 = NO_WRAP).
package b.b;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class a_2 {

    public static String f(String data, int flags) {
        return data == null ? null : Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), flags);
    }
}
