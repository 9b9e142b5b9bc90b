/*
 * Holds one chat animation's record as strings: ids linking it to an animation type and a mood
 * type, a name, separate file paths for Android and iOS, a thumbnail, send and receive metadata,
 * two plugin asset ids and an update date. A JSONObject and an updated flag sit alongside these.
 * Every member is a plain getter or setter, so no setter validates or converts its value.
 */
package com.brarano.avmessage.Model;

import org.json.JSONObject;

public class ChatAnimation {

	private String chatAnimationId;
	private String chatAnimationTypeId;
	private String chatMoodTypeId;
	private String animationName;
	private String filePathAndroid;
	private String filePathIos;
	private String thumbImage;
	private String sendMetaData;
	private String recMetaData;
	private String sPluginAssetId;
	private String rPluginAssetId;
	private String updateDate;
	/**
	 * Kept apart from the string fields: setting it changes none of them, and setting them does
	 * not touch it.
	 */
	private JSONObject chatAnimObj ;
	/**
	 * Starts false on a new instance until setUpdatedAnim is called.
	 */
	private boolean isUpdatedAnim;
	
	
	




	public JSONObject getChatAnimObj() {
		return chatAnimObj;
	}
	public void setChatAnimObj(JSONObject chatAnimObj) {
		this.chatAnimObj = chatAnimObj;
	}
	public boolean isUpdatedAnim() {
		return isUpdatedAnim;
	}
	public void setUpdatedAnim(boolean isUpdatedAnim) {
		this.isUpdatedAnim = isUpdatedAnim;
	}
	public String getChatAnimationId() {
		return chatAnimationId;
	}
	public void setChatAnimationId(String chatAnimationId) {
		this.chatAnimationId = chatAnimationId;
	}
	public String getChatAnimationTypeId() {
		return chatAnimationTypeId;
	}
	public void setChatAnimationTypeId(String chatAnimationTypeId) {
		this.chatAnimationTypeId = chatAnimationTypeId;
	}
	public String getChatMoodTypeId() {
		return chatMoodTypeId;
	}
	public void setChatMoodTypeId(String chatMoodTypeId) {
		this.chatMoodTypeId = chatMoodTypeId;
	}
	public String getAnimationName() {
		return animationName;
	}
	public void setAnimationName(String animationName) {
		this.animationName = animationName;
	}
	public String getFilePathAndroid() {
		return filePathAndroid;
	}
	public void setFilePathAndroid(String filePathAndroid) {
		this.filePathAndroid = filePathAndroid;
	}
	public String getFilePathIos() {
		return filePathIos;
	}
	public void setFilePathIos(String filePathIos) {
		this.filePathIos = filePathIos;
	}
	public String getThumbImage() {
		return thumbImage;
	}
	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}
	public String getSendMetaData() {
		return sendMetaData;
	}
	public void setSendMetaData(String sendMetaData) {
		this.sendMetaData = sendMetaData;
	}
	public String getRecMetaData() {
		return recMetaData;
	}
	public void setRecMetaData(String recMetaData) {
		this.recMetaData = recMetaData;
	}
	/**
	 * The accessor names keep the field's lowercase prefix, so callers use getsPluginAssetId and
	 * setsPluginAssetId, and the r variants below follow the same pattern.
	 */
	public String getsPluginAssetId() {
		return sPluginAssetId;
	}
	public void setsPluginAssetId(String sPluginAssetId) {
		this.sPluginAssetId = sPluginAssetId;
	}
	public String getrPluginAssetId() {
		return rPluginAssetId;
	}
	public void setrPluginAssetId(String rPluginAssetId) {
		this.rPluginAssetId = rPluginAssetId;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	
}
