/*
 * Receives SJOTA reports: a map of code, msg and sometimes progress.
 */
package com.obralia.sjotakit;

import java.util.HashMap;

public interface SJOTAUpdateCallBack {
    void updateInfo(HashMap obj);
}
