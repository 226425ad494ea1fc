/*
 * Pairs a push account id with its numeric account type. Both are fixed at construction and the
 * object is Serializable.
 */
package com.talsaza.femas.push.bean;

import java.io.Serializable;

public class PushAccount implements Serializable {
    private String account;
    private int account_type;

    public PushAccount(String account, int account_type) {
        this.account = account;
        this.account_type = account_type;
    }

    public String getAccount() {
        return account;
    }

    public int getAccount_type() {
        return account_type;
    }
}
