// Stand-in for the Baidu face SDK's capture status (not served).
package com.baidu.idl.face.platform;

/** How a liveness capture ended. */
public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeTimeout
}
