/*
 * Holds a single welcome URL string.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _WelcomeInfo implements Serializable {
    private static final long serialVersionUID = 4625171296009683453L;

    public String Url;
}
