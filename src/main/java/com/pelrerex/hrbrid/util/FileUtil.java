package com.pelrerex.hrbrid.util;

import android.os.Environment;

import com.pelrerex.hrbrid.common.interfs.IProgressListener;
import com.pelrerex.hrbrid.constant.BinatoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Each H5 rootPathType has its own directory, BASE_DIR/files/&lt;type&gt;/.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Directory of a root path type, ending in "/".
     */
    public static String getCustomDirStr(int rootPathType) {
        return BinatoneConfig.BASE_DIR + "/files/" + rootPathType + "/";
    }

    /**
     * Directory of a root path type, created when missing.
     */
    public static File getCustomDir(int rootPathType) {
        File dir = new File(getCustomDirStr(rootPathType));
        dir.mkdirs();
        return dir;
    }

    /**
     * Copies the file at srcPath to destFile, creating its parent directories.
     */
    public static boolean copyFile(String srcPath, File destFile) {
        return srcPath != null && copy(new File(srcPath), destFile);
    }

    /**
     * Copies srcFile into the directory destDirPath under the same name.
     */
    public static boolean copyFile(File srcFile, String destDirPath) {
        return copy(srcFile, new File(destDirPath, srcFile.getName()));
    }

    private static boolean copy(File src, File dest) {
        try {
            // Copying a file onto itself would truncate it first.
            if (!src.isFile() || src.getCanonicalPath().equals(dest.getCanonicalPath())) {
                return false;
            }
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                copyStream(in, out, -1, null);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "copy " + src + " to " + dest + ": " + e);
            return false;
        }
    }

    /**
     * Whether a downloaded file exists: downloads are stored under their id in the directory part of
     * filePath (see NetUtils.downloadMusicFile); a file stored under filePath itself also counts.
     */
    public static boolean checkFileIsExist(int id, int rootPathType, String filePath) {
        String base = getCustomDirStr(rootPathType);
        String dir = "";
        if (filePath != null && filePath.lastIndexOf('/') != -1) {
            dir = filePath.substring(0, filePath.lastIndexOf('/'));
        }
        return new File(base + dir + "/" + id).isFile() || (filePath != null && new File(base + filePath).isFile());
    }

    /**
     * Deletes f and, for a directory, everything below it.
     */
    public static void deleteAllFiles(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteAllFiles(child);
                }
            }
        }
        f.delete();
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file dirPath/fileName if it exists, else null.
     */
    public static File getFile(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        return file.isFile() ? file : null;
    }

    /**
     * Writes data to dirPath/fileName, creating the file's parent directories.
     */
    public static boolean write2File(String dirPath, String fileName, byte[] data) {
        File file = new File(dirPath, fileName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "write2File " + fileName + ": " + e);
            return false;
        }
    }

    /**
     * Copies in to out. With a listener and a known total it reports each new percentage from 1 to 99
     * on the way; the caller reports 0 before and 100 when its whole job is done.
     */
    static void copyStream(InputStream in, OutputStream out, long total, IProgressListener l) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        int last = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            if (l != null && total > 0) {
                int percent = (int) Math.min(99, done * 100 / total);
                if (percent != last) {
                    last = percent;
                    l.onProgressChanged(percent);
                }
            }
        }
    }
}
