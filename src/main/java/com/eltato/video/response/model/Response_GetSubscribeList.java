/*
 * Holds two _ColumnInfo lists, CList and UnCList; the element type is Serializable, so the
 * response can be Java-serialized.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_GetSubscribeList implements Serializable {
    private static final long serialVersionUID = -2118245222290422696L;

    public ArrayList<_ColumnInfo> CList;
    public ArrayList<_ColumnInfo> UnCList;
}
