// Stand-in for the Intsig ID-card scanner's result (the SDK is not served): one side of the card.
package com.intsig.idcardscan.sdk;

import java.io.Serializable;

public class ResultData implements Serializable {
    private final boolean front;
    private final String name, sex, national, birthday, address, id, issueauthority, validity, oriImagePath;

    /** Front fields are null on a back side and the reverse. */
    public ResultData(boolean front, String name, String sex, String national, String birthday, String address,
                      String id, String issueauthority, String validity, String oriImagePath) {
        this.front = front;
        this.name = name;
        this.sex = sex;
        this.national = national;
        this.birthday = birthday;
        this.address = address;
        this.id = id;
        this.issueauthority = issueauthority;
        this.validity = validity;
        this.oriImagePath = oriImagePath;
    }

    public boolean isFront() { return front; }
    public String getName() { return name; }
    public String getSex() { return sex; }
    public String getNational() { return national; }
    public String getBirthday() { return birthday; }
    public String getAddress() { return address; }
    public String getId() { return id; }
    public String getIssueauthority() { return issueauthority; }
    public String getValidity() { return validity; }
    public String getOriImagePath() { return oriImagePath; }
}
