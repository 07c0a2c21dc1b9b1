/*
 * Carries only a Result string.
 */
package com.eltato.video.response.model;

public class Response_UpdateReplyState {
	 public String Result;
}
