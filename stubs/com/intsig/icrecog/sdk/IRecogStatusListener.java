// Stand-in for the Intsig ID-card recognizer's listener (the SDK is not served).
package com.intsig.icrecog.sdk;

public interface IRecogStatusListener {
    void onRecognizeError(int error);
    void onRecognizeIDCardFront(FrontIDCardEntity entity);
    void onRecognizeIDCardBack(BackIDCardEntity entity);
}
