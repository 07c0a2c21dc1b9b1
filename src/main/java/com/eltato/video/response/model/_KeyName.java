/*
 * Wraps a single KeyName string.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _KeyName implements Serializable {

    private static final long serialVersionUID = -4692256012499063703L;

    public String KeyName;
}
