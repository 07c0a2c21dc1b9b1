/*
 * Pairs a list of _Res items, which may nest further _Res, with a Result string.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_ResList {
    public ArrayList<_Res> ResList;
    public String Result;
}
