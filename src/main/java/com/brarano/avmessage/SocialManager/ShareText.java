/*
 * Holds three heading and description text pairs, for invites, post shares and feed shares, as
 * plain mutable fields.
 */
package com.brarano.avmessage.SocialManager;

public class ShareText {

	/**
	 * Each field is null until its setter runs; getters return exactly the last value set, with no
	 * checks.
	 */
	private String inviteHeading, inviteDescription;
	private String postShareHeading, postShareDescription;
	private String feedShareHeading, feedShareDescription;

	public String getInviteHeading() {
		return inviteHeading;
	}

	public void setInviteHeading(String inviteHeading) {
		this.inviteHeading = inviteHeading;
	}

	public String getInviteDescription() {
		return inviteDescription;
	}

	public void setInviteDescription(String inviteDescription) {
		this.inviteDescription = inviteDescription;
	}

	public String getPostShareHeading() {
		return postShareHeading;
	}

	public void setPostShareHeading(String postShareHeading) {
		this.postShareHeading = postShareHeading;
	}

	public String getPostShareDescription() {
		return postShareDescription;
	}

	public void setPostShareDescription(String postShareDescription) {
		this.postShareDescription = postShareDescription;
	}

	public String getFeedShareHeading() {
		return feedShareHeading;
	}

	public void setFeedShareHeading(String feedShareHeading) {
		this.feedShareHeading = feedShareHeading;
	}

	public String getFeedShareDescription() {
		return feedShareDescription;
	}

	public void setFeedShareDescription(String feedShareDescription) {
		this.feedShareDescription = feedShareDescription;
	}

}
