package com.pelrerex.hrbrid.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Download and extraction of the H5 hot-update bundle.
 */
public class HotUpdateZipUtils {

    private static final String TAG = "HotUpdateZipUtils";

    /**
     * Downloads url to savePath and returns when done. Never throws; false on any failure.
     */
    public static boolean downLoadZipFromServer(Context context, String savePath, String url) {
        try {
            return NetUtils.saveToFile(url, new File(savePath), null);
        } catch (Exception e) {
            LogUtil.e(TAG, "downLoadZipFromServer: " + e);
            return false;
        }
    }

    /**
     * Extracts zipFile into folderPath, keeping the entry paths. Entries that would land outside the
     * folder (through "..") are skipped.
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        folder.mkdirs();
        String base = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    LogUtil.e(TAG, "upZipFile skips entry outside the folder: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    FileUtil.copyStream(in, os, -1, null);
                }
            }
        }
    }
}
