/*
 * Holds one message attachment's name, type code and download address as plain strings. Fields and
 * accessors keep the underscore-style names.
 */
package com.evdetra.project.engine.model;

/**
 * 消息附件（消息内容 files 数组中的一项）。
 */
public class FileVO {

    private String file_name;
    /** 类型代码，见 MessageDetailAdapter.FileType */
    private String file_type;
    /**
     * Address the attachment is fetched from. It is stored as received; this class does no
     * checking.
     */
    private String download_url;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
