// Stand-in for the Baidu face SDK's capture settings (not served).
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

/** Liveness actions and quality thresholds for a capture. */
public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    private boolean livenessRandom;
    private float blurnessValue;
    private float brightnessValue;
    private int minFaceSize;
    private float notFaceValue;
    private int headPitchValue;
    private int headRollValue;
    private int headYawValue;
    private float occlusionValue;
    private boolean sound;

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = list;
    }

    public void setLivenessRandom(boolean random) {
        livenessRandom = random;
    }

    public void setBlurnessValue(float value) {
        blurnessValue = value;
    }

    public void setBrightnessValue(float value) {
        brightnessValue = value;
    }

    public void setMinFaceSize(int size) {
        minFaceSize = size;
    }

    public void setNotFaceValue(float value) {
        notFaceValue = value;
    }

    public void setHeadPitchValue(int value) {
        headPitchValue = value;
    }

    public void setHeadRollValue(int value) {
        headRollValue = value;
    }

    public void setHeadYawValue(int value) {
        headYawValue = value;
    }

    public void setOcclusionValue(float value) {
        occlusionValue = value;
    }

    public void setSound(boolean on) {
        sound = on;
    }
}
