/*
 * Bundles columns, ads, resources and a top logo URL. Each element type in the lists is
 * Serializable, so the whole object can be written with Java serialization.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_Index implements Serializable {

    private static final long serialVersionUID = -9167496369771962076L;

    public ArrayList<_ColumnInfo> CList;
    public ArrayList<_AD> ADList;
    public ArrayList<_Res> ResList;
    public String TopLogoUrl;
}
