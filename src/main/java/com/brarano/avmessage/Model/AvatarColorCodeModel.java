/*
 * Holds three string arrays of colour codes behind getters and setters.
 */
package com.brarano.avmessage.Model;

import java.io.Serializable;

public class AvatarColorCodeModel implements Serializable {

    /**
     * The setters store the caller's array reference and the getters return it, so changes made to
     * the array on either side are shared; all three stay null until set.
     */
    private String[] charColorList;
    private String[] assetColorList;
    private String[] hairColorList;

    public String[] getCharColorList() {
        return charColorList;
    }

    public void setCharColorList(String[] charColorList) {
        this.charColorList = charColorList;
    }

    public String[] getAssetColorList() {
        return assetColorList;
    }

    public void setAssetColorList(String[] assetColorList) {
        this.assetColorList = assetColorList;
    }

    public String[] getHairColorList() {
        return hairColorList;
    }

    public void setHairColorList(String[] hairColorList) {
        this.hairColorList = hairColorList;
    }
}
