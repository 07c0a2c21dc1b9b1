/*
 * Wraps one _ColumnInfo, which can itself carry a nested tree of columns.
 */
package com.eltato.video.response.model;

public class Response_ColumnInfo {
    public _ColumnInfo CInfo;
}
