package com.pelrerex.hrbrid.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips one file into a zip archive holding it under its own name.
 */
public class ZipCompress {

    private final String zipFileName;
    private final String sourceFileName;

    public ZipCompress(String zipFileName, String sourceFileName) {
        this.zipFileName = zipFileName;
        this.sourceFileName = sourceFileName;
    }

    /**
     * Writes the archive (replacing an old one) and returns it.
     */
    public File zip() throws Exception {
        File source = new File(sourceFileName);
        File zipFile = new File(zipFileName);
        try (InputStream in = new FileInputStream(source);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            out.putNextEntry(new ZipEntry(source.getName()));
            FileUtil.copyStream(in, out, -1, null);
            out.closeEntry();
        }
        return zipFile;
    }
}
