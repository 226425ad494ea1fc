// Stand-in for the Intsig ID-card recognizer's front-side result (the SDK is not served).
package com.intsig.icrecog.sdk;

public class FrontIDCardEntity {
    private final String name, idnumber, sex, nation, birthday, address;

    public FrontIDCardEntity(String name, String idnumber, String sex, String nation, String birthday, String address) {
        this.name = name;
        this.idnumber = idnumber;
        this.sex = sex;
        this.nation = nation;
        this.birthday = birthday;
        this.address = address;
    }

    public String getName() { return name; }
    public String getIdnumber() { return idnumber; }
    public String getSex() { return sex; }
    public String getNation() { return nation; }
    public String getBirthday() { return birthday; }
    public String getAddress() { return address; }
}
