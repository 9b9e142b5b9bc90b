package com.brarano.avmessage.Model;

/**
 * A camera filter entry. The index is kept as a String, as the filter listener takes it.
 */
public class CameraFilter {
    private String image;
    private String name;
    private String index;

    public CameraFilter() {
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
