/*
 * Wraps a list of _AD entries; the list is null until assigned.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_ADList {
    public ArrayList<_AD> ADList;
}
