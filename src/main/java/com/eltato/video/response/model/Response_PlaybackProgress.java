/*
 * Carries a progress value as a string, so callers must parse it.
 */
package com.eltato.video.response.model;

public class Response_PlaybackProgress {

    public String Progress;

}
