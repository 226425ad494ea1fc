// Stand-in for the ApexSoft collector's result (the vendor SDK is not served).
package com.apexsoft.deviceinfo.library;

public class c_2 {

    /** Format version of this stand-in's plain-text info (no key is applied). */
    static final String KEY_VERSION = "0";

    private final int code;
    private final String info;
    private final String keyVersion;

    c_2(int code, String info, String keyVersion) {
        this.code = code;
        this.info = info;
        this.keyVersion = keyVersion;
    }

    public int a() {
        return code;
    }

    public String b() {
        return info;
    }

    public String c() {
        return keyVersion;
    }
}
