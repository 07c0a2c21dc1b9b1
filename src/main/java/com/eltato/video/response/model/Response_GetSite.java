/*
 * Carries one site's URL and description strings.
 */
package com.eltato.video.response.model;

public class Response_GetSite {
    public String Url;
    public String Description;
}
