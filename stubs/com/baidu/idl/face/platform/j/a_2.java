// Stand-in for the Baidu face SDK's initialisation callback (not served).
package com.baidu.idl.face.platform.j;

/** Answer of the licence initialisation. */
public interface a_2 {
    void initSuccess();

    void initFailure(int errorCode, String msg);
}
