/*
 * Declares an upgrade file url and a version as private fields with no accessors.
 */
package com.mivenix.farosh.models;

public class MivenixDeviceUpdate {
    private String url;// 升级文件地址
    private String version; // 版本号
}
