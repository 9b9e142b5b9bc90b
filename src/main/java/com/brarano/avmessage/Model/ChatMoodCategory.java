/*
 * Holds one mood category as four strings: its type id, display name, thumbnail and update date.
 * Each has a plain getter and setter that stores the value unchanged, null included, and a new
 * instance starts with every field null.
 */
package com.brarano.avmessage.Model;

public class ChatMoodCategory {

	private String chatMoodTypeId;
	private String chatMoodTypeName;
	private String thumbImage;
	private String updateDate;
	
	
	
	public String getChatMoodTypeId() {
		return chatMoodTypeId;
	}
	public void setChatMoodTypeId(String chatMoodTypeId) {
		this.chatMoodTypeId = chatMoodTypeId;
	}
	public String getChatMoodTypeName() {
		return chatMoodTypeName;
	}
	public void setChatMoodTypeName(String chatMoodTypeName) {
		this.chatMoodTypeName = chatMoodTypeName;
	}
	public String getThumbImage() {
		return thumbImage;
	}
	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	
	
	
}
