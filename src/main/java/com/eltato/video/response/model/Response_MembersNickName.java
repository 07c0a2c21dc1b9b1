/*
 * Carries only a Result string and no other data.
 */
package com.eltato.video.response.model;

public class Response_MembersNickName {

	public String Result;

}
