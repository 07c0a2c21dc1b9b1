/*
 * Wraps a single _UpdateInfo holding version, description and link strings.
 */
package com.eltato.video.response.model;

public class Response_CheckUpdate {
    public _UpdateInfo UpdateInfo;
}
