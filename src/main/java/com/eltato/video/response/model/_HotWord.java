/*
 * Wraps a single hot-word string.
 */
package com.eltato.video.response.model;

public class _HotWord {

    public String HotWord;
}
