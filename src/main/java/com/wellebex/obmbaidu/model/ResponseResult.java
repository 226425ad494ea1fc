package com.wellebex.obmbaidu.model;

/** Base of the face API answers (LivenessVsIdcardResult); the answers share no field the app reads. */
public class ResponseResult {
}
