/*
 * Holds one asset's server fields as plain Strings and keeps the asset Java-serializable even
 * though its raw JSON object is not. The JSON item is marked transient and carried by the custom
 * writeObject/readObject pair as its string form, after the default-serialized fields. Both flags
 * are ordinary fields, so they travel with a serialized copy too.
 */
package com.brarano.avmessage.Model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asset record (glasses, colours, plugin assets of an animation). Fields are public and also have
 * accessors, so direct writes and setters change the same state. Strings and the JSON item start
 * null, and both flags start false.
 */
public class AvatarAsset implements Serializable {

    /**
     * Transient because org.json's JSONObject does not implement Serializable, so default
     * serialization would fail on it; writeObject and readObject carry it as text instead.
     */
    public transient JSONObject jsonItem = null;
    public String assetId = null;
    public String userId = null;
    public String assetTypeName = null;
    public String assetName = null;
    public String name = null;
    public String filePathAndroid = null;
    public String thumbImage = null;
    public String metadata = null;
    public String updateDate = null;
    public String point = null;
    public String redeemId = null;
    /**
     * Both flags are serialized with the other fields, so a copy read back keeps the values they
     * had when written, including isDownloadInProgress set to true.
     */
    public boolean isUpdatedAsset = false;
    public boolean isDownloadInProgress = false;

    /**
     * Returns the stored object itself, not a copy, so changes made through it show in this asset.
     */
    public JSONObject getJsonItem() {
        return jsonItem;
    }

    public void setJsonItem(JSONObject jsonItem) {
        this.jsonItem = jsonItem;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAssetTypeName() {
        return assetTypeName;
    }

    public void setAssetTypeName(String assetTypeName) {
        this.assetTypeName = assetTypeName;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePathAndroid() {
        return filePathAndroid;
    }

    public void setFilePathAndroid(String filePathAndroid) {
        this.filePathAndroid = filePathAndroid;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getRedeemId() {
        return redeemId;
    }

    public void setRedeemId(String redeemId) {
        this.redeemId = redeemId;
    }

    public boolean isUpdatedAsset() {
        return isUpdatedAsset;
    }

    /**
     * The boolean setters drop the is prefix: setUpdatedAsset writes isUpdatedAsset, and the
     * getter has the same name as the field.
     */
    public void setUpdatedAsset(boolean updatedAsset) {
        isUpdatedAsset = updatedAsset;
    }

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    public void setDownloadInProgress(boolean downloadInProgress) {
        isDownloadInProgress = downloadInProgress;
    }

    /**
     * Writes the default fields first, then the JSON as one String or null; readObject must read
     * them back in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jsonItem != null ? jsonItem.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A null here means no JSON item was set when the asset was written, and the field stays
        // null.
        String json = (String) in.readObject();
        try {
            jsonItem = json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            // Malformed JSON becomes an InvalidObjectException, which is an IOException, so the
            // caller sees a failed read rather than an org.json exception.
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
