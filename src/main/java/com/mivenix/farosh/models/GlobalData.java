/*
 * Builds two storage paths by appending fixed folder names to the external storage root. They are
 * computed once, when the class loads, so a root of /sdcard gives /sdcard/ai_mivenix_otg_record.
 */
package com.mivenix.farosh.models;

import android.os.Environment;

/**
 * 全局数据
 */
public class GlobalData {
    public static final String OTG_FILE_PATH = "/ai_mivenix_otg_record";
    public static final String DERIVE_FILE_PATH = "/mivenix_derive_record";

    // otg录音文件存放路径
    public static final String MIVENIX_OTG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + GlobalData.OTG_FILE_PATH;

    // 导入文件存放路径
    public static final String MIVENIX_DERIVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + GlobalData.DERIVE_FILE_PATH;
}
