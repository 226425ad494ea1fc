// Stand-in for the Intsig ID-card recognizer's back-side result (the SDK is not served).
package com.intsig.icrecog.sdk;

public class BackIDCardEntity {
    private final String issueauthority, validity;

    public BackIDCardEntity(String issueauthority, String validity) {
        this.issueauthority = issueauthority;
        this.validity = validity;
    }

    public String getIssueauthority() { return issueauthority; }
    public String getValidity() { return validity; }
}
