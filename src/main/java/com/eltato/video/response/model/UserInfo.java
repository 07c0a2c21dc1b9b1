/*
 * Holds a user's telephone string.
 */
package com.eltato.video.response.model;

public class UserInfo {
    public String UserTel;
}
