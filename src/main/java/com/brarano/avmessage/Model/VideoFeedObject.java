/*
 * Holds one video feed post as strings: the poster, the counts, the viewer's own like and
 * favourite marks, avatar and scene ids with their JSON, and media paths. It passes between
 * Android components as a Parcelable, so the Parcel constructor must read the fields in the exact
 * order writeToParcel writes them. toString renders it as a JSON object whose keys follow the
 * constructor's parameter names, except that lastUpdate is written as comment_date. An instance is
 * built either with the 30-argument constructor or with the empty constructor plus setters.
 * musicPath is set only by its setter or from a Parcel: the long constructor leaves it null and
 * toString leaves it out.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeedObject implements Parcelable {


    private String userId;
    private String postId;
    private String userName;
    private String profilePictureUrl;
    private String audioPath;
    /**
     * Not among the constructor's parameters and not written by toString; only setMusicPath and
     * the Parcel constructor fill it.
     */
    private String musicPath;
    private String postDate;
    /**
     * The counts are kept as the strings they were given; no number parsing is done in this class.
     */
    private String reboundCount;
    private String favouriteCount;
    private String likesCount;
    private String commentsCount;
    /**
     * The viewer's own favourite and like marks, stored as strings rather than booleans.
     */
    private String myFavourite;
    private String myLike;
    private String postTittle;
    private String avatarId;
    private String charId;
    private String assets;
    private String bgId;
    private String animationId;
    private String thumbImage;
    private String thumbGif;
    private String texturePath;
    /**
     * The jsonChar, jsonAssets, jsonBg and jsonAnimation fields hold JSON text as plain strings;
     * nothing here parses them.
     */
    private String jsonChar;
    private String jsonAssets;
    private String jsonBg;
    private String jsonAnimation;
    private String videoPath;
    private String isPublic;
    /**
     * toString writes this field under the key comment_date.
     */
    private String lastUpdate;
    private String assetColor;
    /**
     * Written by toString under the key is_hls.
     */
    private String is_Hls;

    /**
     * All 30 parameters are Strings, so the compiler will not catch a swapped argument. Their
     * order differs from the field order: post_id comes tenth, after my_likes, and json_animation
     * comes before json_bg. Positional callers must follow this exact order. musicPath stays null.
     */
    public VideoFeedObject(String user_id, String user_name, String profile_picture, String rebound_count, String fav_count, String likes_count,
                           String comments_count, String my_fav, String my_likes, String post_id, String post_title, String avatar_id,
                           String char_id, String assets, String bg_id, String animation_id,String thumb_image,String thumb_gif, String texture_path,
                           String json_char, String json_assets, String json_animation,String json_bg, String video_path, String is_public, String last_update,
                           String audio_path,String post_date,String assets_color,String is_hls) {
        this.userId = user_id;
        this.postId = post_id;
        this.userName = user_name;
        this.profilePictureUrl = profile_picture;
        this.reboundCount = rebound_count;
        this.favouriteCount = fav_count;
        this.likesCount = likes_count;
        this.commentsCount = comments_count;
        this.myFavourite = my_fav;
        this.myLike = my_likes;
        this.postTittle = post_title;

        this.avatarId = avatar_id;
        this.charId = char_id;
        this.assets = assets;
        this.bgId = bg_id;
        this.animationId = animation_id;
        this.thumbImage = thumb_image;
        this.thumbGif = thumb_gif;
        this.texturePath = texture_path;
        this.jsonChar = json_char;
        this.jsonAssets = json_assets;
        this.jsonBg = json_bg;
        this.jsonAnimation = json_animation;
        this.videoPath = video_path;
        this.isPublic = is_public;
        this.lastUpdate = last_update;
        this.audioPath=audio_path;
        this.postDate=post_date;
        this.assetColor=assets_color;
        this.is_Hls=is_hls;
    }

    /**
     * Reads 31 strings in the same order writeToParcel writes them; postId is read after
     * postTittle, not second. Because every value is a string, a change in order would not throw;
     * it would silently shift each later field into the wrong slot.
     */
    protected VideoFeedObject(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        profilePictureUrl = in.readString();
        reboundCount = in.readString();
        favouriteCount = in.readString();
        likesCount = in.readString();
        commentsCount = in.readString();
        myFavourite = in.readString();
        myLike = in.readString();
        postTittle = in.readString();
        this.postId = in.readString();

        this.avatarId = in.readString();
        this.charId = in.readString();
        this.assets = in.readString();
        this.bgId = in.readString();
        this.animationId = in.readString();
        this.thumbImage = in.readString();
        this.thumbGif = in.readString();
        this.texturePath = in.readString();
        this.jsonChar = in.readString();
        this.jsonAssets = in.readString();
        this.jsonBg = in.readString();
        this.jsonAnimation = in.readString();
        this.videoPath = in.readString();
        this.isPublic = in.readString();
        this.lastUpdate = in.readString();
        this.audioPath = in.readString();
        this.postDate=in.readString();
        this.assetColor=in.readString();
        this.is_Hls=in.readString();
        this.musicPath=in.readString();
    }

    /**
     * Android's Parcelable mechanism finds this field by the name CREATOR to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<VideoFeedObject> CREATOR = new Creator<VideoFeedObject>() {
        @Override
        public VideoFeedObject createFromParcel(Parcel in) {
            return new VideoFeedObject(in);
        }

        @Override
        public VideoFeedObject[] newArray(int size) {
            return new VideoFeedObject[size];
        }
    };


    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors, since every field is a string.
        return 0;
    }

    /**
     * this is the wire order: userId, userName, profilePictureUrl, the counts and flags,
     * postTittle, postId, and then the avatar and media fields down to is_Hls, then musicPath. A new field must be
     * written here and read in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives it back as null, so fields the constructor
        // left unset, such as musicPath, survive the round trip as null.
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.profilePictureUrl);
        dest.writeString(this.reboundCount);
        dest.writeString(this.favouriteCount);
        dest.writeString(this.likesCount);
        dest.writeString(this.commentsCount);
        dest.writeString(this.myFavourite);
        dest.writeString(this.myLike);
        dest.writeString(this.postTittle);
        dest.writeString(this.postId);

        dest.writeString(this.avatarId);
        dest.writeString(this.charId);
        dest.writeString(this.assets);
        dest.writeString(this.bgId);
        dest.writeString(this.animationId);
        dest.writeString(this.thumbImage);
        dest.writeString(this.thumbGif);
        dest.writeString(this.texturePath);
        dest.writeString(this.jsonChar);
        dest.writeString(this.jsonAssets);
        dest.writeString(this.jsonBg);
        dest.writeString(this.jsonAnimation);
        dest.writeString(this.videoPath);
        dest.writeString(this.isPublic);
        dest.writeString(this.lastUpdate);
        dest.writeString(this.audioPath);
        dest.writeString(this.postDate);
        dest.writeString(this.assetColor);
        dest.writeString(this.is_Hls);
        // musicPath is written last, matching the final read in the Parcel constructor.
        dest.writeString(this.musicPath);
    }

    /**
     * Leaves every field null, for callers that fill the object through its setters.
     */
    public VideoFeedObject() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    /**
     * Returns the count as the same string it was set to.
     */
    public String getReboundCount() {
        return reboundCount;
    }

    public void setReboundCount(String reboundCount) {
        this.reboundCount = reboundCount;
    }

    public String getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(String favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getMyFavourite() {
        return myFavourite;
    }

    public void setMyFavourite(String myFavourite) {
        this.myFavourite = myFavourite;
    }

    /**
     * Returns the viewer's like mark as it was given, not interpreted here.
     */
    public String getMyLike() {
        return myLike;
    }

    public void setMyLike(String myLike) {
        this.myLike = myLike;
    }

    public String getPostTittle() {
        return postTittle;
    }

    public void setPostTittle(String postTittle) {
        this.postTittle = postTittle;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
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

    public String getJsonChar() {
        return jsonChar;
    }

    public void setJsonChar(String jsonChar) {
        this.jsonChar = jsonChar;
    }

    public String getJsonAssets() {
        return jsonAssets;
    }

    public void setJsonAssets(String jsonAssets) {
        this.jsonAssets = jsonAssets;
    }

    public String getJsonBg() {
        return jsonBg;
    }

    public void setJsonBg(String jsonBg) {
        this.jsonBg = jsonBg;
    }

    public String getJsonAnimation() {
        return jsonAnimation;
    }

    public void setJsonAnimation(String jsonAnimation) {
        this.jsonAnimation = jsonAnimation;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getAssetColor() {
        return assetColor;
    }

    public void setAssetColor(String assetColor) {
        this.assetColor = assetColor;
    }

    /**
     * Returns the HLS value as it was given, not converted to a boolean here.
     */
    public String getIs_Hls() {
        return is_Hls;
    }

    public void setIs_Hls(String is_Hls) {
        this.is_Hls = is_Hls;
    }

    /**
     * The only value that toString leaves out.
     */
    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    @Override
    public String toString() {
        // A new JSONObject is built on each call. org.json's put with a null value adds no key, so
        // fields that are null are missing from the output rather than written as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("user_name", userName);
            jsonObject.put("profile_picture", profilePictureUrl);
            jsonObject.put("rebound_count", reboundCount);
            jsonObject.put("fav_count", favouriteCount);
            jsonObject.put("likes_count", likesCount);
            jsonObject.put("comments_count", commentsCount);
            jsonObject.put("my_fav", myFavourite);
            jsonObject.put("my_likes", myLike);
            jsonObject.put("post_id", postId);
            jsonObject.put("post_title", postTittle);

            jsonObject.put("avatar_id", avatarId);
            jsonObject.put("char_id", charId);
            jsonObject.put("assets", assets);
            jsonObject.put("bg_id", bgId);
            jsonObject.put("animation_id", animationId);
            jsonObject.put("thumb_image", thumbImage);
            jsonObject.put("thumb_gif", thumbGif);
            jsonObject.put("texture_path", texturePath);
            jsonObject.put("json_char", jsonChar);
            jsonObject.put("json_assets", jsonAssets);
            jsonObject.put("json_bg", jsonBg);
            jsonObject.put("json_animation", jsonAnimation);
            jsonObject.put("video_path", videoPath);
            jsonObject.put("is_public", isPublic);
            // The key is comment_date, not last_update, so reading this JSON back by constructor
            // parameter name would not find lastUpdate.
            jsonObject.put("comment_date", lastUpdate);
            jsonObject.put("audio_path", audioPath);
            jsonObject.put("post_date",postDate);
            jsonObject.put("assets_color",assetColor);
            jsonObject.put("is_hls",is_Hls);
        } catch (JSONException e) {
            // If a JSONException is caught, the returned string still holds the keys put before
            // it.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
