package com.application.xeropan.core;

/**
 * Something XAudioManager can play: an audio file at a URL.
 */
public interface XAudio {

    String getUrl();
}
