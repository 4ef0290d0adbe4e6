/*
 * Carries a state code for a pcode; TrackDownloadManager posts -3 on completion, -2 on pause, -1
 * on warn.
 */
package com.renveren.ototoy.events;

public final class DownloadStateEvent {
    public Long pcode;
    public int state;

    public DownloadStateEvent(Integer pcode, int state) {
        this.pcode = pcode.longValue();
        this.state = state;
    }

}
