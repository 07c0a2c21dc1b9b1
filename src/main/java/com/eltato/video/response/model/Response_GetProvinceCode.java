/*
 * Wraps a single province code string.
 */
package com.eltato.video.response.model;

public class Response_GetProvinceCode {

    public String ProvinceCode;

}
