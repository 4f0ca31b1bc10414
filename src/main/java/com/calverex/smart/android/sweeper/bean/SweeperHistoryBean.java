/*
 * Describes one history entry: a bucket and file reference with a file name, an extend string, a
 * numeric id and a time stored as a long. Every field is a plain property with no checks, so unset
 * strings stay null and unset numbers stay zero.
 */
package com.calverex.smart.android.sweeper.bean;

public class SweeperHistoryBean {
    private String bucket;
    private String extend;
    private String file;
    private String fileName;
    private int id;
    /**
     * Kept as a long, so values beyond the int range fit.
     */
    private long time;

    public String getBucket() {
        return bucket;
    }

    public String getExtend() {
        return extend;
    }

    public String getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
