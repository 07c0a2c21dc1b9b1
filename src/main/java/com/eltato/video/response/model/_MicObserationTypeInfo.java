/*
 * Pairs a type string with an enumsNum string.
 */
package com.eltato.video.response.model;

public class _MicObserationTypeInfo {

    public String type;
    public String enumsNum;

}
