// Stand-in for the Getui push SDK's debug logger callback (the SDK is not served).
package com.igexin.sdk;

public interface IUserLoggerInterface {

    void log(String message);
}
