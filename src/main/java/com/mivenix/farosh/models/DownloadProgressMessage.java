/*
 * Reports download progress as a completed size and a total size, built through create; both
 * values are stored exactly as given, without checks.
 */
package com.mivenix.farosh.models;

public class DownloadProgressMessage {
    public long completeSize;
    public long totalSize;

    private DownloadProgressMessage(long completeSize, long totalSize) {
        this.completeSize = completeSize;
        this.totalSize = totalSize;
    }

    public static DownloadProgressMessage create(long completeSize, long totalSize) {
        return new DownloadProgressMessage(completeSize, totalSize);
    }
}
