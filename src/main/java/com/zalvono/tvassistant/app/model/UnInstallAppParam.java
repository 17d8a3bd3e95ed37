/*
 * Holds one installed package along with a selection flag and a package size, which start as false
 * and zero.
 */
package com.zalvono.tvassistant.app.model;

import android.content.pm.PackageInfo;

public class UnInstallAppParam {
    public PackageInfo appinfo;
    public boolean isDelSel = false;
    public long packSize = 0;
}
