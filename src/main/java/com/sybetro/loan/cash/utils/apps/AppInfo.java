/*
 * Holds the package name of one installed app, set once when it is built.
 */
package com.sybetro.loan.cash.utils.apps;

public class AppInfo {
    private String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
