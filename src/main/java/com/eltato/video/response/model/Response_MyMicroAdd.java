/*
 * Carries a single MicroID string.
 */
package com.eltato.video.response.model;

public class Response_MyMicroAdd {
    public String MicroID;
}
