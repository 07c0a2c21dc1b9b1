/*
 * Wraps a list of _Micro entries, each with its own image list.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_MyMicroList {
    public ArrayList<_Micro> MicroList;
}
