package com.syrarex.kidproject.serverdataModel;

/**
 * One recording of a monitor log entry: file name, download receipt and length in seconds.
 */
public class AudioRec {

    private String path;
    private String receipt;
    private int len;

    /**
     * No checks are made; each field stays null or 0 until its setter is called.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
