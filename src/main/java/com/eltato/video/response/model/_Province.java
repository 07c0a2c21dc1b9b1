/*
 * Pairs a province code with its display name.
 */
package com.eltato.video.response.model;

public class _Province {

    public String ProvinceCode;
    public String ProvinceName;

}
