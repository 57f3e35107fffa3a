/*
 * Upload request: the file at filePath, under the root chosen by filePathType, is sent to url with
 * the given headers, extra params, content type and timeout.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.Map;

/**
 * A file to upload and how.
 */
public class UploadFileReqData {
    /**
     * Values are Object, so Gson turns JSON numbers here into doubles.
     */
    private Map<String, Object> header;
    private Map<String, Object> param;
    private String url;
    private String contentType;
    /** Seconds. */
    private int timeout;
    private int filePathType;
    private String filePath;

    public Map<String, Object> getHeader() {
        return header;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getFilePathType() {
        return filePathType;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        // Lists url, path, content type, timeout, header and param in a different order from the
        // fields; the maps print through their own toString.
        return "UploadFileReqData{url='" + url + "', filePathType=" + filePathType + ", filePath='" + filePath
                + "', contentType='" + contentType + "', timeout=" + timeout + ", header=" + header + ", param=" + param + '}';
    }
}
