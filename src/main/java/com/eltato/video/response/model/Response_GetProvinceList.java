/*
 * Wraps a list of _Province entries, each a code and name pair.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_GetProvinceList {

    public ArrayList<_Province> ProvinceList;

}
