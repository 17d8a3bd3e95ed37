/*
 * Package-private record of an installed package's name and versions, used by GarbageManager.
 */
package com.zalvono.tvassistant.cleantv.model;

/**
 * 包信息拓展
 */
public class PackageInfoExt {
    String pkgName;
    String pkgVerName;
    int pkgVerCode;
}
