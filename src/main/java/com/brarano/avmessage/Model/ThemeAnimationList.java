/*
 * Holds one animation entry (ids, names, a file path, occasion fields, avatar assets, a JSON item
 * and several update and download flags) and stores it through Java serialization. Apart from
 * getters and setters, the work sits in writeObject and readObject: writeObject hides the
 * JSONObject from default serialization and appends its text after the default fields, and
 * readObject reads the default fields and then parses that text back into a fresh JSONObject. Both
 * methods must keep this order, since the JSON text is the only extra item in the stream.
 */
package com.brarano.avmessage.Model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization writes every non-transient field, so each field's runtime value must be
 * Serializable or null when an instance is serialized; animJsonItem is written as its JSON text by
 * writeObject and read back by readObject. No serialVersionUID is declared, so the
 * default one is computed from the class shape. Adding or removing a field therefore makes earlier
 * serialized instances fail to load with InvalidClassException.
 */
public class ThemeAnimationList implements Serializable {
    /**
     * Never written by default serialization; it travels as JSON text, so after a round trip this
     * holds a new JSONObject parsed from that text, not the original instance.
     */
    private JSONObject animJsonItem = null;
    private String animType = null;
    private String animTypeName = null;
    private String animationId = null;
    private String animationTypeID = null;

    private String userId = null;
    private String animName = null;
    private String animMetadata = null;
    private String filePathAndroid = null;
    private String updateDate = null;
    private String pluginAsset = null;
    private String pluginAssetId = null;
    /**
     * These flags are not transient, so a deserialized copy keeps whatever values they had when it
     * was written.
     */
    private boolean isUpdatedAsset = false;
    private boolean isUpdatedAnim = false;
    private AvatarAsset avatarAsset = null;
    private boolean isEmptyUpdatedPluginAsset = false;

    private String occasionId = null;
    private String occasionName = null;
    private String charTypeId = null;
    private String animAssets = null;
    private String animBgId = null;
    private String animOccasionTypeId = null;
    private String animOccasionThumbImage = null;
    private String animOccasionJsonAssets = null;
    private String animOccasionJsonChar = null;
    private String animOccasionJsonAnimation = null;
    private String animObject = null;
    private String animThumbImage = null;
    /**
     * Starts as an empty list rather than null; the getter hands out this same list, so callers
     * that add to it change this entry.
     */
    private ArrayList<AvatarAsset> avatarArraylist = new ArrayList<>();
    private AvatarCharacter animCharObject = null;
    private boolean isUpdatedTheme = false;

    public String getMusicLanguagePath() {
        return musicLanguagePath;
    }

    public void setMusicLanguagePath(String musicLanguagePath) {
        this.musicLanguagePath = musicLanguagePath;
    }

    private String musicLanguagePath = null;

    public String getMusicLanguageCode() {
        return musicLanguageCode;
    }

    public void setMusicLanguageCode(String musicLanguageCode) {
        this.musicLanguageCode = musicLanguageCode;
    }

    private String musicLanguageCode = null;
    /**
     * Public as well as behind getPoint and setPoint; both reach the same field, and both are
     * serialized.
     */
    public String point = null;
    public String redeemId = null;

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

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    public void setDownloadInProgress(boolean downloadInProgress) {
        isDownloadInProgress = downloadInProgress;
    }

    /**
     * Also serialized, so an entry written while a download was running reads back with this flag
     * still true.
     */
    private boolean isDownloadInProgress = false;

    public String getAnimationTypeID() {
        return animationTypeID;
    }

    public void setAnimationTypeID(String animationTypeID) {
        this.animationTypeID = animationTypeID;
    }

    public AvatarCharacter getAnimCharObject() {
        return animCharObject;
    }

    public void setAnimCharObject(AvatarCharacter animCharObject) {
        this.animCharObject = animCharObject;
    }

    public boolean isUpdatedTheme() {
        return isUpdatedTheme;
    }

    public void setUpdatedTheme(boolean updatedTheme) {
        isUpdatedTheme = updatedTheme;
    }

    public String getAnimObject() {
        return animObject;
    }

    public void setAnimObject(String animObject) {
        this.animObject = animObject;
    }

    public ArrayList<AvatarAsset> getAvatarArraylist() {
        return avatarArraylist;
    }

    /**
     * Keeps the caller's list itself, not a copy; passing null makes getAvatarArraylist return
     * null.
     */
    public void setAvatarArraylist(ArrayList<AvatarAsset> avatarArraylist) {
        this.avatarArraylist = avatarArraylist;
    }

    public boolean isEmptyUpdatedPluginAsset() {
        return isEmptyUpdatedPluginAsset;
    }

    public void setEmptyUpdatedPluginAsset(boolean emptyUpdatedPluginAsset) {
        isEmptyUpdatedPluginAsset = emptyUpdatedPluginAsset;
    }

    public JSONObject getAnimJsonItem() {
        return animJsonItem;
    }

    public void setAnimJsonItem(JSONObject animJsonItem) {
        this.animJsonItem = animJsonItem;
    }

    public String getAnimType() {
        return animType;
    }

    public void setAnimType(String animType) {
        this.animType = animType;
    }

    public String getAnimTypeName() {
        return animTypeName;
    }

    public void setAnimTypeName(String animTypeName) {
        this.animTypeName = animTypeName;
    }

    public String getAnimationId() {
        return animationId;
    }

    public void setAnimationId(String animationId) {
        this.animationId = animationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAnimName() {
        return animName;
    }

    public void setAnimName(String animName) {
        this.animName = animName;
    }

    public String getAnimMetadata() {
        return animMetadata;
    }

    public void setAnimMetadata(String animMetadata) {
        this.animMetadata = animMetadata;
    }

    public String getFilePathAndroid() {
        return filePathAndroid;
    }

    public void setFilePathAndroid(String filePathAndroid) {
        this.filePathAndroid = filePathAndroid;
    }

    public boolean isUpdatedAnim() {
        return isUpdatedAnim;
    }

    public void setUpdatedAnim(boolean updatedAnim) {
        isUpdatedAnim = updatedAnim;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isUpdatedAsset() {
        return isUpdatedAsset;
    }

    public void setUpdatedAsset(boolean updatedAsset) {
        isUpdatedAsset = updatedAsset;
    }

    public String getOccasionId() {
        return occasionId;
    }

    public void setOccasionId(String occasionId) {
        this.occasionId = occasionId;
    }

    public String getOccasionName() {
        return occasionName;
    }

    public void setOccasionName(String occasionName) {
        this.occasionName = occasionName;
    }

    public String getCharTypeId() {
        return charTypeId;
    }

    public void setCharTypeId(String charTypeId) {
        this.charTypeId = charTypeId;
    }

    public String getAnimAssets() {
        return animAssets;
    }

    public void setAnimAssets(String animAssets) {
        this.animAssets = animAssets;
    }

    public String getAnimBgId() {
        return animBgId;
    }

    public void setAnimBgId(String animBgId) {
        this.animBgId = animBgId;
    }

    public String getAnimOccasionTypeId() {
        return animOccasionTypeId;
    }

    public void setAnimOccasionTypeId(String animOccasionTypeId) {
        this.animOccasionTypeId = animOccasionTypeId;
    }

    public String getAnimOccasionThumbImage() {
        return animOccasionThumbImage;
    }

    public void setAnimOccasionThumbImage(String animOccasionThumbImage) {
        this.animOccasionThumbImage = animOccasionThumbImage;
    }

    public String getAnimOccasionJsonAssets() {
        return animOccasionJsonAssets;
    }

    public void setAnimOccasionJsonAssets(String animOccasionJsonAssets) {
        this.animOccasionJsonAssets = animOccasionJsonAssets;
    }

    public String getAnimOccasionJsonChar() {
        return animOccasionJsonChar;
    }

    public void setAnimOccasionJsonChar(String animOccasionJsonChar) {
        this.animOccasionJsonChar = animOccasionJsonChar;
    }

    public String getAnimOccasionJsonAnimation() {
        return animOccasionJsonAnimation;
    }

    public void setAnimOccasionJsonAnimation(String animOccasionJsonAnimation) {
        this.animOccasionJsonAnimation = animOccasionJsonAnimation;
    }

    public String getAnimThumbImage() {
        return animThumbImage;
    }

    public void setAnimThumbImage(String animThumbImage) {
        this.animThumbImage = animThumbImage;
    }

    public String getPluginAsset() {
        return pluginAsset;
    }

    public void setPluginAsset(String pluginAsset) {
        this.pluginAsset = pluginAsset;
    }

    public String getPluginAssetId() {
        return pluginAssetId;
    }

    public void setPluginAssetId(String pluginAssetId) {
        this.pluginAssetId = pluginAssetId;
    }

    public AvatarAsset getAvatarAsset() {
        return avatarAsset;
    }

    public void setAvatarAsset(AvatarAsset avatarAsset) {
        this.avatarAsset = avatarAsset;
    }

    /**
     * Called by ObjectOutputStream in place of plain default writing. Example: with animJsonItem
     * holding {"a":1}, the stream gets every default field with the item as null, then the string
     * {"a":1}; the object's own field is unchanged afterwards.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONObject json = animJsonItem;
        // Cleared so defaultWriteObject never tries to write the JSONObject itself; the local copy
        // keeps the value for the steps below.
        animJsonItem = null;
        try {
            out.defaultWriteObject();
        } finally {
            animJsonItem = json;
        }
        // Written after the default fields and read back from that same place by readObject; a
        // null item is written as a null object.
        out.writeObject(json == null ? null : json.toString());
    }

    /**
     * Mirrors writeObject: default fields first, then the optional JSON string.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = null;
        try {
            // writeObject only ever writes a String or null in this slot, so the cast matches its
            // output.
            json = (String) in.readObject();
        } catch (OptionalDataException e) {
            // Streams without the trailing JSON text leave the item null.
        }
        // A null string, or none at all, leaves animJsonItem null.
        if (json != null) {
            try {
                animJsonItem = new JSONObject(json);
            } catch (JSONException e) {
                // Text that does not parse makes deserialization fail with an IOException subtype,
                // which readObject is allowed to throw, so no partly restored item is returned.
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }
}
