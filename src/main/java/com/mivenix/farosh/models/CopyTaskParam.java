package com.mivenix.farosh.models;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;

/**
 * Groups the inputs of one copy step: a source UsbFile, a destination File, and an int position.
 */
public class CopyTaskParam {
    public UsbFile from;
    public File to;
    public int position;
}
