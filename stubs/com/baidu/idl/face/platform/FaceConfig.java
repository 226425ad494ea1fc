// Stand-in for the Baidu face SDK's capture settings (not served). No capture runs here (the
// licence is always refused, see b_2), so the settings are taken and not kept.
package com.baidu.idl.face.platform;

import java.util.List;

/** Liveness actions and quality thresholds for a capture. */
public class FaceConfig {
    public void setLivenessTypeList(List<LivenessTypeEnum> list) { }
    public void setLivenessRandom(boolean random) { }
    public void setBlurnessValue(float value) { }
    public void setBrightnessValue(float value) { }
    public void setMinFaceSize(int size) { }
    public void setNotFaceValue(float value) { }
    public void setHeadPitchValue(int value) { }
    public void setHeadRollValue(int value) { }
    public void setHeadYawValue(int value) { }
    public void setOcclusionValue(float value) { }
    public void setSound(boolean on) { }
}
