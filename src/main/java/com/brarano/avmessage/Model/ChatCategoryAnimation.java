/*
 * Holds one animation category as four strings: its type id, display name, thumbnail and update
 * date. Each has a plain getter and setter that stores the value unchanged, null included, and a
 * new instance has all four fields null.
 */
package com.brarano.avmessage.Model;

public class ChatCategoryAnimation {

	private String chatAnimTypeId ;
	private String chatAnimTypeName ;
	private String thumbImage ;
	private String updateDate ;
	
	
	
	public String getChatAnimTypeId() {
		return chatAnimTypeId;
	}
	public void setChatAnimTypeId(String chatAnimTypeId) {
		this.chatAnimTypeId = chatAnimTypeId;
	}
	public String getChatAnimTypeName() {
		return chatAnimTypeName;
	}
	public void setChatAnimTypeName(String chatAnimTypeName) {
		this.chatAnimTypeName = chatAnimTypeName;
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
