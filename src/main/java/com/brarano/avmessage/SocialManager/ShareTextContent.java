/*
 * Holds one share text template as plain strings filled through setters, with no logic of its own.
 * Only the network type name, the share element and the share text can be read back. The ids and
 * the share type name have setters but no getters, so they cannot be read from this class once
 * set.
 */
package com.brarano.avmessage.SocialManager;

/**
 * One share text template, picked by network type name and share element. Every field starts null.
 */
public class ShareTextContent {
    private String shareTextId;
    private String shareTypeId;
    private String shareTypeName;
    private String networkTypeId;
    private String networkTypeName;
    private String shareElement;
    private String shareText;

    public ShareTextContent() {
    }

    public void setShareTextId(String shareTextId) {
        this.shareTextId = shareTextId;
    }

    public void setShareTypeId(String shareTypeId) {
        this.shareTypeId = shareTypeId;
    }

    public void setShareTypeName(String shareTypeName) {
        this.shareTypeName = shareTypeName;
    }

    public void setNetworkTypeId(String networkTypeId) {
        this.networkTypeId = networkTypeId;
    }

    public String getNetworkTypeName() {
        return networkTypeName;
    }

    public void setNetworkTypeName(String networkTypeName) {
        this.networkTypeName = networkTypeName;
    }

    public String getShareElement() {
        return shareElement;
    }

    public void setShareElement(String shareElement) {
        this.shareElement = shareElement;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }
}
