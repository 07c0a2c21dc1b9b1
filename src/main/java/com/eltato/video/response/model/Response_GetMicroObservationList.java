/*
 * Pairs a list of _MicroObservationRes items with a Result string.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_GetMicroObservationList {
    public ArrayList<_MicroObservationRes> ResList;
    public String Result;
}
