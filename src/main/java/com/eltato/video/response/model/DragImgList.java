/*
 * Holds a list of image entries, each an image URL paired with its description text.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DragImgList implements Serializable {
    private static final long serialVersionUID = -6761201817245391474L;

    public ArrayList<_DragImgInfo> ImgInfoList;
}
