// Stand-in for the Getui push SDK's tag (the SDK is not served).
package com.igexin.sdk;

public class Tag {

    String name;

    public void setName(String name) {
        this.name = name;
    }
}
