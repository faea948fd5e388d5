/*
 * Plays voice files through a single shared MediaPlayer. startPlayback always tears down the
 * previous player before creating a new one, and the player's completion and error callbacks come
 * back into this object. setState notifies the listener only when the state really changes, so
 * repeated stops do not report IDLE twice. There is one listener field, so setting a listener
 * replaces the previous one.
 */
package com.minonix.iportal.util;

import android.media.MediaPlayer;

/**
 * Plays voice messages, one at a time. States: IDLE_STATE (0) and PLAYING_STATE (2); the
 * listener hears every state change and playback errors.
 */
public class RecordHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int IDLE_STATE = 0;
    private static final int PLAYING_STATE = 2;
    /**
     * This is the code passed to onError both for preparation failures and for player errors. It
     * is not a state value.
     */
    private static final int PLAYBACK_ERROR = 1;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    private static RecordHelper instance;
    private MediaPlayer mPlayer;
    private int mState = IDLE_STATE;
    private OnStateChangedListener mListener;

    public static synchronized RecordHelper getInstance() {
        if (instance == null) {
            instance = new RecordHelper();
        }
        return instance;
    }

    public int getmState() {
        return mState;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * Stops what is playing and plays the file.
     */
    public void startPlayback(String path) {
        // Stopping first releases the old player and reports IDLE, so a listener sees IDLE and
        // then PLAYING when the user switches files.
        stopPlayback();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            // prepare is synchronous, so this call blocks until the file is ready. A missing or
            // unreadable file throws here and lands in the catch.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            SeuLogUtil.error(e);
            // On failure the new player is released and the state stays IDLE, because stopPlayback
            // already set it; only onError is reported.
            mPlayer.release();
            mPlayer = null;
            if (mListener != null) {
                mListener.onError(PLAYBACK_ERROR);
            }
            return;
        }
        setState(PLAYING_STATE);
    }

    public void stopPlayback() {
        // With no player there is nothing to stop, so no state changes and no callback runs.
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        setState(IDLE_STATE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        setState(IDLE_STATE);
        if (mListener != null) {
            mListener.onError(PLAYBACK_ERROR);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }
    }
}
