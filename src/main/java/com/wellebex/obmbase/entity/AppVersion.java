package com.wellebex.obmbase.entity;

/** A released app version offered for update. */
public class AppVersion {
    public String versionCode;
    public String versionName;
    public String downLoadUrl;
    public String description;
}
