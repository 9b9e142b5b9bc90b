/*
 * Holds a user's level statistics as strings: five activity counts (likes, shares, posts,
 * favourites, invites), the points for each of those activities, a total, a level and a game point
 * value. Every field starts as the string "0" rather than null, so a getter returns "0" for
 * anything never set. Nothing here computes the total or level from the other fields; callers set
 * each value themselves.
 */
package com.brarano.avmessage.Model;

public class AvatarLevel 
{
	/**
	 * Counts are kept as strings, so a caller doing arithmetic must parse them, for example
	 * Integer.parseInt("0") giving 0.
	 */
	private String likeCount = "0";
	private String shareCount = "0";
	private String postCount = "0";
	private String favCount = "0";
	private String inviteCount = "0";
	
	private String likePoints ="0";
	private String sharePoints ="0";
	private String postPoints ="0";
	private String favPoints ="0";
	private String invitePoints ="0";
	/**
	 * Stored independently of the five per-activity points; setting those does not change it.
	 */
	private String totalPoints ="0";
	private String userLevel ="0";
	private String gamePoint ="0";
	public String getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public String getShareCount() {
		return shareCount;
	}
	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}
	public String getPostCount() {
		return postCount;
	}
	public void setPostCount(String postCount) {
		this.postCount = postCount;
	}
	public String getFavCount() {
		return favCount;
	}
	public void setFavCount(String favCount) {
		this.favCount = favCount;
	}
	public String getInviteCount() {
		return inviteCount;
	}
	public void setInviteCount(String inviteCount) {
		this.inviteCount = inviteCount;
	}
	public String getLikePoints() {
		return likePoints;
	}
	public void setLikePoints(String likePoints) {
		this.likePoints = likePoints;
	}
	public String getSharePoints() {
		return sharePoints;
	}
	public void setSharePoints(String sharePoints) {
		this.sharePoints = sharePoints;
	}
	public String getPostPoints() {
		return postPoints;
	}
	public void setPostPoints(String postPoints) {
		this.postPoints = postPoints;
	}
	public String getFavPoints() {
		return favPoints;
	}
	public void setFavPoints(String favPoints) {
		this.favPoints = favPoints;
	}
	public String getInvitePoints() {
		return invitePoints;
	}
	public void setInvitePoints(String invitePoints) {
		this.invitePoints = invitePoints;
	}
	public String getTotalPoints() {
		return totalPoints;
	}
	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getGamePoint() {
		return gamePoint;
	}

	public void setGamePoint(String gamePoint) {
		this.gamePoint = gamePoint;
	}
}
