/*
 * Carries two _KeyName lists plus MaxNum and Result strings; every field type here is
 * Serializable.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_GetObserveKeyList implements Serializable {

    private static final long serialVersionUID = 6640616077507276940L;

    public ArrayList<_KeyName> HotKeyList;
    public ArrayList<_KeyName> KeyList;

    /**
     * Kept as a string, so any numeric limit must be parsed before use.
     */
    public String MaxNum;

    public String Result;

}
