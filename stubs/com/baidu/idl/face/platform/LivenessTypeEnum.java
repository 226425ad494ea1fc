// Stand-in for the Baidu face SDK's liveness actions (not served).
package com.baidu.idl.face.platform;

/** Actions the person is asked to do during liveness capture. */
public enum LivenessTypeEnum {
    Mouth,
    Eye
}
