/*
 * Holds a user's profile summary (status, post, follower, following, favourite, group and friend
 * counts, per-action and total points, a rewards marker and a list of Reward), all as strings
 * except the list. Gson fills it from JSON using the SerializedName keys, and the Expose marks let
 * a Gson built to require them include every field. It also travels between Android components as
 * a Parcelable: writeToParcel puts the rewards list first and then fourteen strings, and the
 * Parcel constructor reached through CREATOR reads them back in that same sequence.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserProfile implements Parcelable {
    @Expose
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getFollowers() {
        return followers;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getFriends() {
        return friends;
    }

    public void setFriends(String friends) {
        this.friends = friends;
    }

    public String getLikePoint() {
        return likePoint;
    }

    public void setLikePoint(String likePoint) {
        this.likePoint = likePoint;
    }

    public String getSharePoint() {
        return sharePoint;
    }

    public void setSharePoint(String sharePoint) {
        this.sharePoint = sharePoint;
    }

    public String getPostPoint() {
        return postPoint;
    }

    public void setPostPoint(String postPoint) {
        this.postPoint = postPoint;
    }

    public String getFavPoint() {
        return favPoint;
    }

    public void setFavPoint(String favPoint) {
        this.favPoint = favPoint;
    }

    public String getInvitePoint() {
        return invitePoint;
    }

    public void setInvitePoint(String invitePoint) {
        this.invitePoint = invitePoint;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }

    /**
     * Reads the field filled from the JSON key isrewards, a string that is separate from the
     * rewards list.
     */
    public String getIsrewards() {
        return isRewards;
    }

    public void setIsrewards(String isRewards) {
        this.isRewards = isRewards;
    }

    @Expose
    @SerializedName("post")
    private String post;

    @Expose
    @SerializedName("followers")
    private String followers;

    @Expose
    @SerializedName("following")
    private String following;
    @Expose
    @SerializedName("fav")
    private String fav;
    @Expose
    @SerializedName("groups")
    private String groups;
    @Expose
    @SerializedName("friends")
    private String friends;
    @Expose
    @SerializedName("like_point")
    private String likePoint;
    @Expose
    @SerializedName("share_point")
    private String sharePoint;
    @Expose
    @SerializedName("post_point")
    private String postPoint;
    @Expose
    @SerializedName("fav_point")
    private String favPoint;
    @Expose
    @SerializedName("invite_point")
    private String invitePoint;
    @Expose
    @SerializedName("total_point")
    private String totalPoint;
    /**
     * Starts empty; when the JSON has no rewards key Gson keeps this initial list, because the
     * class has a no-argument constructor for it to call.
     */
    @Expose
    @SerializedName("rewards")
    private ArrayList<Reward> rewards = new ArrayList<>();
    @Expose
    @SerializedName("isrewards")
    private String isRewards;

    public ArrayList<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<Reward> rewards) {
        this.rewards = rewards;
    }

    public UserProfile() {
    }

    /**
     * Parcel reads are positional, so this must follow writeToParcel exactly: list first, then the
     * strings in the same order.
     */
    protected UserProfile(Parcel in) {
        // readList adds into the list it is given, so a fresh empty list is needed here to receive
        // the elements.
        rewards = new ArrayList<>();
        // Reward's class loader lets the parcel find the element class when rebuilding each entry.
        in.readList(rewards, Reward.class.getClassLoader());
        status = in.readString();
        post = in.readString();
        followers = in.readString();
        following = in.readString();
        fav = in.readString();
        groups = in.readString();
        friends = in.readString();
        likePoint = in.readString();
        sharePoint = in.readString();
        postPoint = in.readString();
        favPoint = in.readString();
        invitePoint = in.readString();
        totalPoint = in.readString();
        isRewards = in.readString();
    }

    /**
     * Android finds this static field by name to unparcel UserProfile instances.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, only a list and strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: two rewards and status "1" put the list, with its size of two, in first, then
        // "1", then the remaining thirteen strings; the constructor reads them back in that order.
        dest.writeList(rewards);
        dest.writeString(status);
        dest.writeString(post);
        dest.writeString(followers);
        dest.writeString(following);
        dest.writeString(fav);
        dest.writeString(groups);
        dest.writeString(friends);
        dest.writeString(likePoint);
        dest.writeString(sharePoint);
        dest.writeString(postPoint);
        dest.writeString(favPoint);
        dest.writeString(invitePoint);
        dest.writeString(totalPoint);
        dest.writeString(isRewards);

    }
}
