package com.minonix.iportal.util;

/**
 * Told when MuxTask has joined the video parts.
 */
public interface MuxOverListener {
    void muxOver();
}
