// Stand-in for the Baidu face SDK's captured image (not served).
package com.baidu.idl.face.platform.l;

/** One captured face image, Base64-encoded. */
public class c_2 {
    private final String base64;

    public c_2(String base64) {
        this.base64 = base64;
    }

    public String a() {
        return base64;
    }
}
