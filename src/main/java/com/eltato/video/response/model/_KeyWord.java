/*
 * Wraps a single search keyword string.
 */
package com.eltato.video.response.model;

public class _KeyWord {

    public String KeyWord;
}
