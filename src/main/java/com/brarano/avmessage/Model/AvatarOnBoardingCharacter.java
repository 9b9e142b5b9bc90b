/*
 * Plain mutable bean for one avatar character: appearance choices such as skin colour, face shape,
 * gender, assets and their colour, plus identifiers, thumbnails, a texture path, a default marker,
 * a last-update value and three JSON strings. Every field is private with a getter and setter, and
 * the only constructor takes no arguments. No method validates or derives values. The update flag
 * is a boolean that defaults to false, and every string field starts null.
 */
package com.brarano.avmessage.Model;

public class AvatarOnBoardingCharacter {
    private String skinColor;
    private String faceShape;
    private String gender;
    private String assets;
    private String assetsColor;
    /**
     * Primitive, so it reads false until setUpdatedCharacter(true) is called, unlike the string
     * fields, which read null.
     */
    private boolean isUpdatedCharacter;


    private String avatarId;
    private String avatarName;
    private String charId;
        private String charTypeId;

    private String bgId;
    private String animationId;
    private String thumbImage;
    private String thumbGif;
    private String texturePath;


    /**
     * Kept as a string rather than a boolean, so callers compare text values; getIsDefault returns
     * null until it is set.
     */
    private String isDefault;
    /**
     * Stored as an unparsed string; no ordering or date format is enforced here.
     */
    private String lastUpdate;
    /**
     * The three JSON fields hold raw text; nothing here parses or validates it, so malformed JSON
     * is only noticed by whoever reads it.
     */
    private String jsonChar;
    private String jsonAssets;
    private String jsonAnimations;

    /**
     * Leaves every field at its default; values arrive one by one through the setters.
     */
    public AvatarOnBoardingCharacter(){}

    /**
     * isUpdatedCharacter and setUpdatedCharacter follow the JavaBean pattern for a boolean
     * property named updatedCharacter.
     */
    public boolean isUpdatedCharacter() {
        return isUpdatedCharacter;
    }

    public void setUpdatedCharacter(boolean updatedCharacter) {
        isUpdatedCharacter = updatedCharacter;
    }

    public String getJsonAssets() {
        return jsonAssets;
    }

    public void setJsonAssets(String jsonAssets) {
        this.jsonAssets = jsonAssets;
    }

    public String getJsonAnimations() {
        return jsonAnimations;
    }

    public void setJsonAnimations(String jsonAnimations) {
        this.jsonAnimations = jsonAnimations;
    }

    public String getJsonChar() {
        return jsonChar;
    }

    public void setJsonChar(String jsonChar) {
        this.jsonChar = jsonChar;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public String getCharTypeId() {
        return charTypeId;
    }

    public void setCharTypeId(String charTypeId) {
        this.charTypeId = charTypeId;
    }

    public String getAssets() {
        return assets;
    }

    public void setAssets(String assets) {
        this.assets = assets;
    }

    public String getBgId() {
        return bgId;
    }

    public void setBgId(String bgId) {
        this.bgId = bgId;
    }

    public String getAnimationId() {
        return animationId;
    }

    public void setAnimationId(String animationId) {
        this.animationId = animationId;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getThumbGif() {
        return thumbGif;
    }

    public void setThumbGif(String thumbGif) {
        this.thumbGif = thumbGif;
    }

    public String getTexturePath() {
        return texturePath;
    }

    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }

    public String getSkinColor() {
        return skinColor;
    }

    public void setSkinColor(String skinColor) {
        this.skinColor = skinColor;
    }

    public String getFaceShape() {
        return faceShape;
    }

    public void setFaceShape(String faceShape) {
        this.faceShape = faceShape;
    }

    public String getAssetsColor() {
        return assetsColor;
    }

    public void setAssetsColor(String assetsColor) {
        this.assetsColor = assetsColor;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
