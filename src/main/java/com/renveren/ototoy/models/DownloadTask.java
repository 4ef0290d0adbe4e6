package com.renveren.ototoy.models;

/**
 * Riferimento ad una operazione di download di un file.
 */

public final class DownloadTask {
    /**
     * Boxed fields, so any id left unset stays null.
     */
    public Integer id;
    public Integer trackCode;
    public Integer albumCode;

    @Override
    public final String toString() {
        return "OTDownloadTask{id=" + id + ", trackCode=" + trackCode + ", albumCode=" + albumCode + '}';
    }
}
