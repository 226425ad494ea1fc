// Stand-in for the Getui push SDK's command result (the SDK is not served).
package com.igexin.sdk.message;

public class GTCmdMessage {

    private final String command;
    private final String sn;

    public GTCmdMessage(String command, String sn) {
        this.command = command;
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{command=" + command + ", sn=" + sn + "}";
    }
}
