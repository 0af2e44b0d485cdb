/*
 * Holds where a download comes from, where it goes and how large it should be, as public fields
 * that the setters only assign; nothing here checks or joins the values.
 */
package com.mivenix.farosh.services.filedownload.entity;

/**
 * What to download and where: the file is written to filePath + "/" + fileName. totalSize is the
 * expected length in bytes, 0 when unknown.
 */
public class DownloadEntity {
    public String url;
    public long totalSize;
    public String filePath;
    public String fileName;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
