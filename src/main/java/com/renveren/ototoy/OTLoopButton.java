package com.renveren.ototoy;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The player's loop button. It shows one of three modes: loop the queue, loop the song, or no
 * loop. The click handler decides the next mode; the button only shows it.
 */
public class OTLoopButton extends AppCompatButton {

    public boolean loopQueue = false;
    public boolean loopSong = false;

    public OTLoopButton(Context context) {
        super(context);
        updateLabel();
    }

    public OTLoopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateLabel();
    }

    public OTLoopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateLabel();
    }

    public void setLoopQueue(boolean loopQueue) {
        this.loopQueue = loopQueue;
        updateLabel();
    }

    public void setLoopSong(boolean loopSong) {
        this.loopSong = loopSong;
        updateLabel();
    }

    private void updateLabel() {
        if (loopSong) {
            setText(R.string.player_loop_song);
        } else if (loopQueue) {
            setText(R.string.player_loop_queue);
        } else {
            setText(R.string.player_loop_off);
        }
        setSelected(loopSong || loopQueue);
    }
}
