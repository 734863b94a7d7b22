package com.garvazo.android.distancecalc.common.files;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the files the app writes: the prefix, then the time of the call, then the extension.
 */
public class FileNamingManager {
    private final String prefix;

    public FileNamingManager(final String prefix) {
        this.prefix = prefix;
    }

    public String getCaptureFileName() {
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".png";
    }
}
