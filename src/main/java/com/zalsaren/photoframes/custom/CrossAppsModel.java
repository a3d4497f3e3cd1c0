/*
 * One promoted app: the name a row shows and the package a tap opens.
 */
package com.zalsaren.photoframes.custom;

public class CrossAppsModel {
    private String appName;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
