/*
 * Turns the package manager's list of installed packages into AppInfo objects that keep only each
 * package name.
 */
package com.sybetro.loan.cash.utils.apps;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the packages installed on the device.
 */
public class InstalledAppLoader {
    private Context context;

    public InstalledAppLoader(Context context) {
        this.context = context;
    }

    public List<AppInfo> load() {
        List<AppInfo> apps = new ArrayList<>();
        // Flag 0 asks for no extra package details, since only the names are kept; each load
        // queries the system again.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            apps.add(new AppInfo(info.packageName));
        }
        return apps;
    }
}
