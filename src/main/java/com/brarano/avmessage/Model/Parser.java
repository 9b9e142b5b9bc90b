/*
 * Converts server JSON into the app's model objects. Most methods read an array under response
 * (list or userslist), build one model per element and return the models in array order. Keys
 * guarded by Utils.contains are optional and keep "NA" or the model's own default when absent,
 * while keys read with getString alone are required. A JSONException usually ends the loop, and
 * the items built so far are returned. The avatar and theme parsers also check saved files under
 * the app's external files directory to set "updated" flags and clear AppPreferenceStore asset
 * queue entries. parseThemeList drives the asset, character and animation helpers in a fixed
 * order.
 */
package com.brarano.avmessage.Model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brarano.avmessage.Notification.Notification;
import com.brarano.avmessage.Notification.NotificationList.NotificationJsonKey;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.AppUtility;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser keeps no state besides the log tag. Every method is static except
 * getLevelModelDataFromJson, which needs an instance to be called.
 */
public class Parser {

    /**
     * Log tag used by the character and theme parsers. The other methods print stack traces, use
     * ApplicationUtilities.monitor or log under literal tags.
     */
    private static final String TAG = "Parser";

    /**
     * Expects text shaped as {"response":{"list":[...]}}. Each element becomes a VideoFeedObject
     * with all 31 string fields set. Malformed text or a missing response or list gives an empty
     * list, and a failure partway keeps the elements before it.
     */
    public static ArrayList<VideoFeedObject> parseVideoFeedJson(String jsonString) {
        ArrayList<VideoFeedObject> parsedObjects = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                // jsonObject is reused for the current element. The outer object is no longer
                // needed once jsonArray has been taken from it.
                jsonObject = jsonArray.getJSONObject(i);
                VideoFeedObject videoFeedObject = new VideoFeedObject();

                // Each field starts as the literal "NA", so a missing key yields "NA" while a key
                // present with an empty value yields an empty string. getString turns numbers into
                // text: likes_count 12 becomes "12".
                String userId = "NA";
                String user_name = "NA";
                String profile_picture = "NA";
                String likes_count = "NA";
                String comments_count = "NA";
                String rebound_count = "NA";
                String fav_count = "NA";
                String my_fav = "NA";
                String my_like = "NA";
                String post_id = "NA";
                String post_title = "NA";
                String video_path = "NA";
                String avatar_id = "NA";
                String char_id = "NA";
                String assets = "NA";
                String bg_id = "NA";
                String animation_id = "NA";
                String thumb_image = "NA";
                String thumb_gif = "NA";
                String texture_path = "NA";
                String json_char = "NA";
                String json_assets = "NA";
                String json_bg = "NA";
                String json_animation = "NA";
                String is_public = "NA";
                String last_update = "NA";
                String audio_path = "NA";
                String post_date = "NA";
                String assets_color = "NA";
                String is_hls = "NA";
                String music_path = "NA";
                if (Utils.contains(jsonObject, "user_id")) {
                    userId = jsonObject.getString("user_id");
                }
                if (Utils.contains(jsonObject, "user_name")) {
                    user_name = jsonObject.getString("user_name");
                }
                if (Utils.contains(jsonObject, "profile_picture")) {
                    profile_picture = jsonObject.getString("profile_picture");
                }
                if (Utils.contains(jsonObject, "likes_count")) {
                    likes_count = jsonObject.getString("likes_count");
                }
                if (Utils.contains(jsonObject, "fav_count")) {
                    fav_count = jsonObject.getString("fav_count");
                }
                if (Utils.contains(jsonObject, "comments_count")) {
                    comments_count = jsonObject.getString("comments_count");
                }
                if (Utils.contains(jsonObject, "my_fav")) {
                    my_fav = jsonObject.getString("my_fav");
                }
                // The response key is my_likes, plural, while the local variable and setter use
                // my_like.
                if (Utils.contains(jsonObject, "my_likes")) {
                    my_like = jsonObject.getString("my_likes");
                }
                if (Utils.contains(jsonObject, "rebound_count")) {
                    rebound_count = jsonObject.getString("rebound_count");
                }
                if (Utils.contains(jsonObject, "post_id")) {
                    post_id = jsonObject.getString("post_id");
                }
                if (Utils.contains(jsonObject, "post_title")) {
                    post_title = jsonObject.getString("post_title");
                }
                if (Utils.contains(jsonObject, "avatar_id")) {
                    avatar_id = jsonObject.getString("avatar_id");
                }
                if (Utils.contains(jsonObject, "char_id")) {
                    char_id = jsonObject.getString("char_id");
                }
                if (Utils.contains(jsonObject, "assets")) {
                    assets = jsonObject.getString("assets");
                }
                if (Utils.contains(jsonObject, "bg_id")) {
                    bg_id = jsonObject.getString("bg_id");
                }
                if (Utils.contains(jsonObject, "animation_id")) {
                    animation_id = jsonObject.getString("animation_id");
                }
                if (Utils.contains(jsonObject, "thumb_image")) {
                    thumb_image = jsonObject.getString("thumb_image");
                }
                if (Utils.contains(jsonObject, "thumb_gif")) {
                    thumb_gif = jsonObject.getString("thumb_gif");
                }
                if (Utils.contains(jsonObject, "texture_path")) {
                    texture_path = jsonObject.getString("texture_path");
                }
                if (Utils.contains(jsonObject, "json_char")) {
                    json_char = jsonObject.getString("json_char");
                }
                if (Utils.contains(jsonObject, "json_assets")) {
                    json_assets = jsonObject.getString("json_assets");
                }
                if (Utils.contains(jsonObject, "json_bg")) {
                    json_bg = jsonObject.getString("json_bg");
                }
                if (Utils.contains(jsonObject, "json_animation")) {
                    json_animation = jsonObject.getString("json_animation");
                }
                if (Utils.contains(jsonObject, "video_path")) {
                    video_path = jsonObject.getString("video_path");
                }
                if (Utils.contains(jsonObject, "is_public")) {
                    is_public = jsonObject.getString("is_public");
                }
                // comment_date is not stored as read. The text goes through
                // ApplicationUtilities.getDifferenceInDate and that result becomes last_update,
                // while post_date below is kept raw. Without comment_date, last_update stays "NA".
                if (Utils.contains(jsonObject, "comment_date")) {
                    last_update = ApplicationUtilities.getDifferenceInDate(jsonObject.getString("comment_date"));
                }
                if (Utils.contains(jsonObject, "audio_path")) {
                    audio_path = jsonObject.getString("audio_path");
                }
                if (Utils.contains(jsonObject, "post_date")) {
                    post_date = jsonObject.getString("post_date");
                }
                if (Utils.contains(jsonObject, "assets_color")) {
                    assets_color = jsonObject.getString("assets_color");
                }
                if (Utils.contains(jsonObject, "is_hls")) {
                    is_hls = jsonObject.getString("is_hls");
                }
                if (Utils.contains(jsonObject, "music_path")) {
                    music_path = jsonObject.getString("music_path");
                }

                // Every setter runs for every element, present or not, so no VideoFeedObject field
                // is left at its own default.
                videoFeedObject.setUserId(userId);
                videoFeedObject.setUserName(user_name);
                videoFeedObject.setProfilePictureUrl(profile_picture);
                videoFeedObject.setLikesCount(likes_count);
                videoFeedObject.setCommentsCount(comments_count);
                videoFeedObject.setReboundCount(rebound_count);
                videoFeedObject.setFavouriteCount(fav_count);
                videoFeedObject.setMyFavourite(my_fav);
                videoFeedObject.setMyLike(my_like);
                videoFeedObject.setPostId(post_id);
                videoFeedObject.setPostTittle(post_title);
                videoFeedObject.setAvatarId(avatar_id);
                videoFeedObject.setCharId(char_id);
                videoFeedObject.setAssets(assets);
                videoFeedObject.setBgId(bg_id);
                videoFeedObject.setAnimationId(animation_id);
                videoFeedObject.setThumbImage(thumb_image);
                videoFeedObject.setThumbGif(thumb_gif);
                videoFeedObject.setTexturePath(texture_path);
                videoFeedObject.setJsonChar(json_char);
                videoFeedObject.setJsonAssets(json_assets);
                videoFeedObject.setJsonBg(json_bg);
                videoFeedObject.setJsonAnimation(json_animation);
                videoFeedObject.setVideoPath(video_path);
                videoFeedObject.setIsPublic(is_public);
                videoFeedObject.setLastUpdate(last_update);
                videoFeedObject.setAudioPath(audio_path);
                videoFeedObject.setMusicPath(music_path);
                videoFeedObject.setPostDate(post_date);
                videoFeedObject.setAssetColor(assets_color);
                videoFeedObject.setIs_Hls(is_hls);

                parsedObjects.add(videoFeedObject);

            }
        } catch (JSONException e) {
            // printStackTrace only writes to the log. The caller gets a possibly shorter list and
            // no other sign that parsing stopped early.
            e.printStackTrace();
        }
        return parsedObjects;
    }

    /**
     * Unlike the feed parser, each of the five keys is required. getString throws JSONException
     * for a missing key, which stops the loop, so the list holds only the elements before the
     * first incomplete one.
     */
    public static ArrayList<VideoPostHashTag> parseHashTagSearchResult(String jsonString) {
        ArrayList<VideoPostHashTag> parsedObjects = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                VideoPostHashTag videoHashTagObject = new VideoPostHashTag();

                // These "NA" starting values are always overwritten. An element that reaches the
                // setters has had all five getString calls succeed.
                String tag_id = "NA";
                String tag = "NA";
                String used_count = "NA";
                String last_update = "NA";
                String ago_txt = "NA";

                tag_id = jsonObject.getString("tag_id");
                tag = jsonObject.getString("tag");
                used_count = jsonObject.getString("used_count");
                last_update = jsonObject.getString("last_update");
                ago_txt = jsonObject.getString("ago_txt");

                videoHashTagObject.setTagId(tag_id);
                videoHashTagObject.setTag(tag);
                videoHashTagObject.setUsedCount(used_count);
                videoHashTagObject.setLastUpdate(last_update);
                videoHashTagObject.setAgoTxt(ago_txt);
                parsedObjects.add(videoHashTagObject);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedObjects;
    }

    /**
     * Reads only tag and thumb_image from each element of response.list. Both are required, so the
     * first element lacking either one ends the list there.
     */
    public static ArrayList<SearchPopularVideo> parseVideoHashTagSearchResult(String jsonString) {
        ArrayList<SearchPopularVideo> parsedObjects = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                SearchPopularVideo searchPopularVideo = new SearchPopularVideo();
                searchPopularVideo.setTag(jsonObject.getString("tag"));
                searchPopularVideo.setThumb_url(jsonObject.getString("thumb_image"));
                parsedObjects.add(searchPopularVideo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedObjects;
    }

    /**
     * The parameter is raw JSON text, not a JSONObject, despite its name. Users come from
     * response.userslist, and each of the ten fields defaults to "NA" when its key is missing.
     */
    public static ArrayList<FollowObject> parseFollowObjectJson(String jsonObject) {
        ArrayList<FollowObject> parsedObjects = new ArrayList<FollowObject>();

        try {
            JSONObject jsonObjects = new JSONObject(jsonObject);
            JSONArray jsonArray = jsonObjects.getJSONObject("response").getJSONArray("userslist");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObjects = jsonArray.getJSONObject(i);
                FollowObject followObject = new FollowObject();

                String userId = "NA";
                String userStatus = "NA";
                String userName = "NA";
                String userEmail = "NA";
                String isSocialLogin = "NA";
                String userGender = "NA";
                String userDob = "NA";
                String profilePicture = "NA";
                String isBlocked = "NA";
                String isFriend = "NA";

                if (Utils.contains(jsonObjects, "user_id")) {
                    userId = jsonObjects.getString("user_id");
                }
                if (Utils.contains(jsonObjects, "user_status")) {
                    userStatus = jsonObjects.getString("user_status");
                }
                if (Utils.contains(jsonObjects, "user_name")) {
                    userName = jsonObjects.getString("user_name");
                }
                if (Utils.contains(jsonObjects, "user_email")) {
                    userEmail = jsonObjects.getString("user_email");
                }
                if (Utils.contains(jsonObjects, "issocial_login")) {
                    isSocialLogin = jsonObjects.getString("issocial_login");
                }
                if (Utils.contains(jsonObjects, "user_gender")) {
                    userGender = jsonObjects.getString("user_gender");
                }
                if (Utils.contains(jsonObjects, "user_dob")) {
                    userDob = jsonObjects.getString("user_dob");
                }
                if (Utils.contains(jsonObjects, "profile_picture")) {
                    profilePicture = jsonObjects.getString("profile_picture");
                }
                // The block and friend keys feed the blocked and friend status setters as plain
                // strings. No conversion to boolean is done here.
                if (Utils.contains(jsonObjects, "block")) {
                    isBlocked = jsonObjects.getString("block");
                }
                if (Utils.contains(jsonObjects, "friend")) {
                    isFriend = jsonObjects.getString("friend");
                }

                followObject.setUserId(userId);
                followObject.setUserStatus(userStatus);
                followObject.setUserName(userName);
                followObject.setUserEmail(userEmail);
                followObject.setIsSocialLogin(isSocialLogin);
                followObject.setUserGender(userGender);
                followObject.setUserDob(userDob);
                followObject.setUserProfilePicture(profilePicture);
                followObject.setUserBlockedStatus(isBlocked);
                followObject.setUserFreindStatus(isFriend);

                parsedObjects.add(followObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedObjects;
    }

    /**
     * Builds groups from response.userslist, keeping array order and skipping any group whose
     * group_name was already added. Example: elements named A, B, A give a list of two groups, A
     * then B.
     */
    public static ArrayList<Group> parseGroupData(String jsonObject) {
        ArrayList<Group> parsedObjects = new ArrayList<Group>();
        // groupNameList records the names already added. contains compares exactly, case included,
        // and scans the whole list, so n groups cost up to n squared comparisons. Groups without
        // group_name all share "NA", so only the first of them is kept.
        ArrayList<String> groupNameList = new ArrayList<String>();

        try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            JSONArray jsonArray = jsonObj.getJSONObject("response").getJSONArray("userslist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                String user_id = "NA";
                String group_id = "NA";
                String group_name = "NA";
                String thumb_image = "NA";
                String description = "NA";
                String active = "NA";
                String last_update = "NA";

                if (Utils.contains(jsonObjectData, "group_id")) {
                    group_id = jsonObjectData.getString("group_id");
                }
                if (Utils.contains(jsonObjectData, "user_id")) {
                    user_id = jsonObjectData.getString("user_id");
                }
                if (Utils.contains(jsonObjectData, "group_name")) {
                    group_name = jsonObjectData.getString("group_name");
                }
                if (Utils.contains(jsonObjectData, "description")) {
                    description = jsonObjectData.getString("description");
                }
                if (Utils.contains(jsonObjectData, "thumb_image")) {
                    thumb_image = jsonObjectData.getString("thumb_image");
                }
                if (Utils.contains(jsonObjectData, "active")) {
                    active = jsonObjectData.getString("active");
                }
                // Unlike the feed parser, comment_date is stored raw as the group's last update,
                // without the date-difference conversion.
                if (Utils.contains(jsonObjectData, "comment_date")) {
                    last_update = jsonObjectData.getString("comment_date");
                }

                Group group = new Group();

                group.setGroupId(group_id);
                group.setUserId(user_id);
                group.setGroupName(group_name);
                group.setDescription(description);
                group.setThumbImage(thumb_image);
                group.setActive(active);
                group.setLastUpdate(last_update);

                // Only the first group with a given name is kept
                if (!groupNameList.contains(group_name)) {
                    groupNameList.add(group_name);
                    parsedObjects.add(group);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedObjects;
    }

    /**
     * Each element of response.list becomes a Comment with seven fields defaulting to "NA". The
     * text key fills the comment text, and comment_date is stored raw as the last update.
     */
    public static ArrayList<Comment> parseCommentJsonObject(String jsonString) {
        ArrayList<Comment> parsedObject = new ArrayList<Comment>();

        try {
            JSONObject jsonObjects = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObjects.getJSONObject("response").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObjects = jsonArray.getJSONObject(i);
                String id = "NA";
                String userId = "NA";
                String postId = "NA";
                String userName = "NA";
                String profilePictureUrl = "NA";
                String text = "NA";
                String lastUpdate = "NA";

                if (Utils.contains(jsonObjects, "id")) {
                    id = jsonObjects.getString("id");
                }
                if (Utils.contains(jsonObjects, "user_id")) {
                    userId = jsonObjects.getString("user_id");
                }
                if (Utils.contains(jsonObjects, "post_id")) {
                    postId = jsonObjects.getString("post_id");
                }
                if (Utils.contains(jsonObjects, "user_name")) {
                    userName = jsonObjects.getString("user_name");
                }
                if (Utils.contains(jsonObjects, "profile_picture")) {
                    profilePictureUrl = jsonObjects.getString("profile_picture");
                }
                if (Utils.contains(jsonObjects, "text")) {
                    text = jsonObjects.getString("text");
                }
                if (Utils.contains(jsonObjects, "comment_date")) {
                    lastUpdate = jsonObjects.getString("comment_date");
                }
                Comment comment = new Comment();
                comment.setId(id);
                comment.setUserId(userId);
                comment.setPostId(postId);
                comment.setUserName(userName);
                comment.setCommentTxt(text);
                comment.setprofilePictureUrl(profilePictureUrl);
                comment.setLastUpdate(lastUpdate);

                parsedObject.add(comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedObject;
    }

    /**
     * Reads the same user keys as parseFollowObjectJson without block and friend. The profile
     * picture defaults to an empty string rather than "NA", so a missing picture reads as empty.
     */
    public static ArrayList<ChatInviteUser> getChatUserListFromJson(String jsonObject) {
        ArrayList<ChatInviteUser> chatInviteUserArrayList = new ArrayList<ChatInviteUser>();

        try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            JSONArray jsonArray = jsonObj.getJSONObject("response").getJSONArray("userslist");
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                String userId = "NA";
                String userStatus = "NA";
                String userName = "NA";
                String userEmail = "NA";
                String isSocialLogin = "NA";
                String userGender = "NA";
                String userDob = "NA";
                String profilePicture = "";

                if (Utils.contains(jsonObjectData, "user_id")) {
                    userId = jsonObjectData.getString("user_id");
                }
                if (Utils.contains(jsonObjectData, "user_status")) {
                    userStatus = jsonObjectData.getString("user_status");
                }
                if (Utils.contains(jsonObjectData, "user_name")) {
                    userName = jsonObjectData.getString("user_name");
                }
                if (Utils.contains(jsonObjectData, "user_email")) {
                    userEmail = jsonObjectData.getString("user_email");
                }
                if (Utils.contains(jsonObjectData, "issocial_login")) {
                    isSocialLogin = jsonObjectData.getString("issocial_login");
                }
                if (Utils.contains(jsonObjectData, "user_gender")) {
                    userGender = jsonObjectData.getString("user_gender");
                }
                if (Utils.contains(jsonObjectData, "user_dob")) {
                    userDob = jsonObjectData.getString("user_dob");
                }
                if (Utils.contains(jsonObjectData, "profile_picture")) {
                    profilePicture = jsonObjectData.getString("profile_picture");
                }

                ChatInviteUser chatInviteUser = new ChatInviteUser();
                chatInviteUser.setUserId(userId);
                chatInviteUser.setUserStatus(userStatus);
                chatInviteUser.setUserName(userName);
                chatInviteUser.setUserEmail(userEmail);
                chatInviteUser.setUserDob(userDob);
                chatInviteUser.setUserGender(userGender);
                chatInviteUser.setIsSocialLogin(isSocialLogin);
                chatInviteUser.setProfilePicture(profilePicture);

                chatInviteUserArrayList.add(chatInviteUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatInviteUserArrayList;
    }

    /**
     * Fills the caller's AvatarLevel in place and returns it only when the top-level status is
     * "1". Otherwise, or on any JSONException, it returns null. All thirteen count and point keys
     * are required, so a missing one makes the method return null after earlier setters have
     * already changed levelModel.
     */
    public AvatarLevel getLevelModelDataFromJson(String jsonString, AvatarLevel levelModel) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // status is compared as text, and getString turns a numeric 1 into "1", so both forms
            // pass. A missing status key throws and gives null.
            if (jsonObject.getString("status").equals("1")) {
                // A key present with an empty value is skipped, leaving that field of levelModel
                // as it was before the call.
                if (!TextUtils.isEmpty(jsonObject.getString("like_count"))) {
                    levelModel.setLikeCount(jsonObject.getString("like_count"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("share_count"))) {
                    levelModel.setShareCount(jsonObject.getString("share_count"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("post_count"))) {
                    levelModel.setPostCount(jsonObject.getString("post_count"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("fav_count"))) {
                    levelModel.setFavCount(jsonObject.getString("fav_count"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("invite_count"))) {
                    levelModel.setInviteCount(jsonObject.getString("invite_count"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("like_point"))) {
                    levelModel.setLikePoints(jsonObject.getString("like_point"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("share_point"))) {
                    levelModel.setSharePoints(jsonObject.getString("share_point"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("post_point"))) {
                    levelModel.setPostPoints(jsonObject.getString("post_point"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("fav_point"))) {
                    levelModel.setFavPoints(jsonObject.getString("fav_point"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("invite_point"))) {
                    levelModel.setInvitePoints(jsonObject.getString("invite_point"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("total_point"))) {
                    levelModel.setTotalPoints(jsonObject.getString("total_point"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("user_level"))) {
                    levelModel.setUserLevel(jsonObject.getString("user_level"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("game_point"))) {
                    levelModel.setGamePoint(jsonObject.getString("game_point"));
                }
                return levelModel;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Parses only the first element of response.list, with the same keys and "NA" defaults as
     * parseVideoFeedJson except that music_path is not read. An empty list makes getJSONObject(0)
     * throw. The caller then gets a fresh VideoFeedObject on which no setter ran, never null.
     */
    public static VideoFeedObject getVideoPostData(String jsonString) {
        VideoFeedObject videoFeedObject = new VideoFeedObject();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("list");
            jsonObject = new JSONObject(jsonString);
            jsonObject = jsonArray.getJSONObject(0);

            String userId = "NA";
            String user_name = "NA";
            String profile_picture = "NA";
            String likes_count = "NA";
            String fav_count = "NA";
            String comments_count = "NA";
            String my_fav = "NA";
            String my_like = "NA";
            String rebound_count = "NA";
            String post_id = "NA";
            String post_title = "NA";
            String avatar_id = "NA";
            String char_id = "NA";
            String assets = "NA";
            String bg_id = "NA";
            String animation_id = "NA";
            String thumb_image = "NA";
            String thumb_gif = "NA";
            String texture_path = "NA";
            String json_char = "NA";
            String json_assets = "NA";
            String json_bg = "NA";
            String json_animation = "NA";
            String video_path = "NA";
            String is_public = "NA";
            String last_update = "NA";
            String audio_path = "NA";
            String post_date = "NA";
            String assets_color = "NA";
            String is_hls = "NA";

            if (Utils.contains(jsonObject, "user_id")) {
                userId = jsonObject.getString("user_id");
            }
            if (Utils.contains(jsonObject, "user_name")) {
                user_name = jsonObject.getString("user_name");
            }
            if (Utils.contains(jsonObject, "profile_picture")) {
                profile_picture = jsonObject.getString("profile_picture");
            }
            if (Utils.contains(jsonObject, "likes_count")) {
                likes_count = jsonObject.getString("likes_count");
            }
            if (Utils.contains(jsonObject, "fav_count")) {
                fav_count = jsonObject.getString("fav_count");
            }
            if (Utils.contains(jsonObject, "comments_count")) {
                comments_count = jsonObject.getString("comments_count");
            }
            if (Utils.contains(jsonObject, "my_fav")) {
                my_fav = jsonObject.getString("my_fav");
            }
            if (Utils.contains(jsonObject, "my_likes")) {
                my_like = jsonObject.getString("my_likes");
            }
            if (Utils.contains(jsonObject, "rebound_count")) {
                rebound_count = jsonObject.getString("rebound_count");
            }
            if (Utils.contains(jsonObject, "post_id")) {
                post_id = jsonObject.getString("post_id");
            }
            if (Utils.contains(jsonObject, "post_title")) {
                post_title = jsonObject.getString("post_title");
            }
            if (Utils.contains(jsonObject, "avatar_id")) {
                avatar_id = jsonObject.getString("avatar_id");
            }
            if (Utils.contains(jsonObject, "char_id")) {
                char_id = jsonObject.getString("char_id");
            }
            if (Utils.contains(jsonObject, "assets")) {
                assets = jsonObject.getString("assets");
            }
            if (Utils.contains(jsonObject, "bg_id")) {
                bg_id = jsonObject.getString("bg_id");
            }
            if (Utils.contains(jsonObject, "animation_id")) {
                animation_id = jsonObject.getString("animation_id");
            }
            if (Utils.contains(jsonObject, "thumb_image")) {
                thumb_image = jsonObject.getString("thumb_image");
            }
            if (Utils.contains(jsonObject, "thumb_gif")) {
                thumb_gif = jsonObject.getString("thumb_gif");
            }
            if (Utils.contains(jsonObject, "texture_path")) {
                texture_path = jsonObject.getString("texture_path");
            }
            if (Utils.contains(jsonObject, "json_char")) {
                json_char = jsonObject.getString("json_char");
            }
            if (Utils.contains(jsonObject, "json_assets")) {
                json_assets = jsonObject.getString("json_assets");
            }
            if (Utils.contains(jsonObject, "json_bg")) {
                json_bg = jsonObject.getString("json_bg");
            }
            if (Utils.contains(jsonObject, "json_animation")) {
                json_animation = jsonObject.getString("json_animation");
            }
            if (Utils.contains(jsonObject, "video_path")) {
                video_path = jsonObject.getString("video_path");
            }
            if (Utils.contains(jsonObject, "is_public")) {
                is_public = jsonObject.getString("is_public");
            }
            // As in the feed parser, the last update is the getDifferenceInDate result for
            // comment_date, not the raw date.
            if (Utils.contains(jsonObject, "comment_date")) {
                last_update = ApplicationUtilities.getDifferenceInDate(jsonObject.getString("comment_date"));
            }
            if (Utils.contains(jsonObject, "audio_path")) {
                audio_path = jsonObject.getString("audio_path");
            }
            if (Utils.contains(jsonObject, "post_date")) {
                post_date = jsonObject.getString("post_date");
            }
            if (Utils.contains(jsonObject, "assets_color")) {
                assets_color = jsonObject.getString("assets_color");
            }
            if (Utils.contains(jsonObject, "is_hls")) {
                is_hls = jsonObject.getString("is_hls");
            }
            videoFeedObject.setUserId(userId);
            videoFeedObject.setUserName(user_name);
            videoFeedObject.setProfilePictureUrl(profile_picture);
            videoFeedObject.setLikesCount(likes_count);
            videoFeedObject.setCommentsCount(comments_count);
            videoFeedObject.setReboundCount(rebound_count);
            videoFeedObject.setFavouriteCount(fav_count);
            videoFeedObject.setMyFavourite(my_fav);
            videoFeedObject.setMyLike(my_like);
            videoFeedObject.setPostId(post_id);
            videoFeedObject.setPostTittle(post_title);
            videoFeedObject.setAvatarId(avatar_id);
            videoFeedObject.setCharId(char_id);
            videoFeedObject.setAssets(assets);
            videoFeedObject.setBgId(bg_id);
            videoFeedObject.setAnimationId(animation_id);
            videoFeedObject.setThumbImage(thumb_image);
            videoFeedObject.setThumbGif(thumb_gif);
            videoFeedObject.setTexturePath(texture_path);
            videoFeedObject.setJsonChar(json_char);
            videoFeedObject.setJsonAssets(json_assets);
            videoFeedObject.setJsonBg(json_bg);
            videoFeedObject.setJsonAnimation(json_animation);
            videoFeedObject.setVideoPath(video_path);
            videoFeedObject.setIsPublic(is_public);
            videoFeedObject.setLastUpdate(last_update);
            videoFeedObject.setAudioPath(audio_path);
            videoFeedObject.setPostDate(post_date);
            videoFeedObject.setAssetColor(assets_color);
            videoFeedObject.setIs_Hls(is_hls);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoFeedObject;

    }

    /**
     * Builds the character list for one gender from charlist. Along the way it records the default
     * character's type id and may tell Unity to load it. Returns null for a null context. A
     * JSONException is swallowed without logging, and the characters gathered so far are returned.
     * A null selectedGender throws NullPointerException out of the method.
     */
    public static ArrayList<AvatarCharacter> parseCharacter(Context context,
                                                            JSONObject response, String selectedGender,
                                                            PreferenceStore preferenceStore,
                                                            boolean setAvatarCallNeeded, AppPreferenceStore appPreferenceStore,boolean isCache) {

        ArrayList<AvatarCharacter> avatarCharacters = new ArrayList<AvatarCharacter>();
        if (context == null) {
            return null;
        }

        try {
            // Character files are checked under brarano/avchar in the app's external files
            // directory.
            File folder = new File(context.getExternalFilesDir(null) + "/brarano/avchar/");
            // charlist is read straight from the given object, not from under response.
            JSONArray jsonArray = response.getJSONArray("charlist");
            if (avatarCharacters.size() > 0) {
                avatarCharacters.clear();
            }
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                AvatarCharacter avatarCharacter = new AvatarCharacter();
                // The whole element is kept on the character, and its text is what the Unity
                // message below carries.
                avatarCharacter.charac_item_json = jsonArray.getJSONObject(counter);
                avatarCharacter.charac_char_id = jsonArray.getJSONObject(counter).getString("char_id");
                avatarCharacter.charac_user_id = jsonArray.getJSONObject(counter).getString("user_id");
                avatarCharacter.charac_char_type_name = jsonArray.getJSONObject(counter).getString("char_type_name");
                avatarCharacter.charac_char_type_id = jsonArray.getJSONObject(counter).getString("char_type_id");
                avatarCharacter.charac_char_name = jsonArray.getJSONObject(counter).getString("char_name");
                // && binds tighter than ||, so this matches Default-CM when selectedGender is "M"
                // or Default-CF when it is "F". Any other gender value never matches. The match
                // uses the name only, before the element's gender key is read.
                if ((selectedGender.equals("M")) && (avatarCharacter.charac_char_name.equals("Default-CM"))
                        || (selectedGender.equals("F")) && (avatarCharacter.charac_char_name.equals("Default-CF"))) {
                    preferenceStore.setAvatarCharTypeID(avatarCharacter.charac_char_type_id);
                    // The Unity message goes out when the caller asks for it or when the data is
                    // not from cache. With setAvatarCallNeeded false and isCache true, only the
                    // preference is updated. The message is sent before the remaining keys are
                    // read, so it is sent even if a later missing key ends the loop.
                    if(setAvatarCallNeeded || !isCache) {
                        preferenceStore.setAvatarCharTypeID(avatarCharacter.charac_char_type_id);
                        // UnitySendMessage addresses the ScreenManager object and its
                        // change_character_load method, passing the character JSON as the single
                        // string argument.
                        UnityPlayer.UnitySendMessage("ScreenManager", "change_character_load", avatarCharacter.charac_item_json.toString());
                    }

                }
                avatarCharacter.charac_texture_object = jsonArray.getJSONObject(counter).getString("texture_object");
                avatarCharacter.charac_file_path_android = jsonArray.getJSONObject(counter).getString("file_path_android");
                avatarCharacter.charac_thumb_image = jsonArray.getJSONObject(counter).getString("thumb_image");
                avatarCharacter.charac_char_metadata = jsonArray.getJSONObject(counter).getString("char_metadata");
                avatarCharacter.charac_face_mesh = jsonArray.getJSONObject(counter).getString("face_mesh");
                avatarCharacter.charac_json_assets = jsonArray.getJSONObject(counter).getString("json_assets");
                avatarCharacter.charac_json_anim = jsonArray.getJSONObject(counter).getString("json_animation");
                avatarCharacter.charac_update_date = jsonArray.getJSONObject(counter).getString("update_date");
                // The updated flag is the isCheckSapAndLogFileExists result for this char_id and
                // update_date in the avchar folder.
                avatarCharacter.isUpdatedCharacter = AppUtility.getInstance().isCheckSapAndLogFileExists(folder, avatarCharacter.charac_char_id, avatarCharacter.charac_update_date);
                // The asset queue entry is cleared for every character read, including those the
                // gender filter then drops.
                appPreferenceStore.clearAssetQueueReference(avatarCharacter.charac_char_id);
                // Only characters whose gender key equals selectedGender are returned. A missing
                // gender key throws and ends the loop.
                if (selectedGender.equals(jsonArray.getJSONObject(counter).getString("gender"))) {
                    avatarCharacters.add(avatarCharacter);
                }
            }
            Log.d(TAG, "CharList adding to map  " + avatarCharacters.size());
        } catch (JSONException e) {
        }

        return avatarCharacters;
    }

    /**
     * Works like parseCharacter but takes the array directly, applies no gender filter and sends
     * nothing to Unity. It logs a JSONException before returning the characters gathered so far,
     * and returns null for a null context.
     */
    public static ArrayList<AvatarOnBoardingCharacter> parseCharacterOnBoarding(Context context, JSONArray jsonArray, AppPreferenceStore appPreferenceStore) {

        ArrayList<AvatarOnBoardingCharacter> avatarOnBoardingCharacters = new ArrayList<AvatarOnBoardingCharacter>();

        if (context == null) {
            return null;
        }

        try {
            File avcharFolder = new File(context.getExternalFilesDir(null) + "/brarano/avchar/");
            if (avatarOnBoardingCharacters.size() > 0) {
                avatarOnBoardingCharacters.clear();
            }
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                AvatarOnBoardingCharacter avatarCharacter = new AvatarOnBoardingCharacter();
                // Both the avatar id and the char id are filled from char_id. Every key read in
                // this loop is required.
                avatarCharacter.setAvatarId(jsonArray.getJSONObject(counter).getString("char_id"));
                avatarCharacter.setAvatarName(jsonArray.getJSONObject(counter).getString("avatar_name"));
                avatarCharacter.setCharId(jsonArray.getJSONObject(counter).getString("char_id"));
                avatarCharacter.setCharTypeId(jsonArray.getJSONObject(counter).getString("char_type_id"));
                avatarCharacter.setAssets(jsonArray.getJSONObject(counter).getString("assets"));
                avatarCharacter.setBgId(jsonArray.getJSONObject(counter).getString("bg_id"));
                avatarCharacter.setAnimationId(jsonArray.getJSONObject(counter).getString("animation_id"));
                avatarCharacter.setThumbImage(jsonArray.getJSONObject(counter).getString("thumb_image"));
                avatarCharacter.setThumbGif(jsonArray.getJSONObject(counter).getString("thumb_gif"));
                avatarCharacter.setTexturePath(jsonArray.getJSONObject(counter).getString("texture_path"));
                avatarCharacter.setSkinColor(jsonArray.getJSONObject(counter).getString("skin_color"));
                avatarCharacter.setFaceShape(jsonArray.getJSONObject(counter).getString("face_shape"));
                avatarCharacter.setAssetsColor(jsonArray.getJSONObject(counter).getString("assets_color"));
                avatarCharacter.setGender(jsonArray.getJSONObject(counter).getString("gender"));
                avatarCharacter.setIsDefault(jsonArray.getJSONObject(counter).getString("is_default"));
                avatarCharacter.setLastUpdate(jsonArray.getJSONObject(counter).getString("last_update"));
                avatarCharacter.setJsonAssets(jsonArray.getJSONObject(counter).getString("json_assets"));
                avatarCharacter.setJsonChar(jsonArray.getJSONObject(counter).getString("json_char"));
                avatarCharacter.setJsonAnimations(jsonArray.getJSONObject(counter).getString("json_animation"));
                // The updated flag comes from the avchar folder, keyed by char_id and last_update,
                // rather than the update_date key the other character parsers use.
                avatarCharacter.setUpdatedCharacter(AppUtility.getInstance().isCheckSapAndLogFileExists(avcharFolder, avatarCharacter.getCharId(), avatarCharacter.getLastUpdate()));
                appPreferenceStore.clearAssetQueueReference(avatarCharacter.getCharId());
                avatarOnBoardingCharacters.add(avatarCharacter);
            }
            Log.d(TAG, "CharList adding to map  " + avatarOnBoardingCharacters.size());
        } catch (JSONException e) {
            Log.e(TAG, "loadCategory Exception:" + e.getMessage());
        }
        return avatarOnBoardingCharacters;
    }

    /**
     * Reads list from the given object, not from under response. animation_type_id,
     * animation_type_name and campaign_id are required. For each of the nine keys after them, the
     * setter runs only when the key is present.
     */
    public static ArrayList<ThemeAnimationCategory> parseThemeCategories(JSONObject jsonObject) {
        ArrayList<ThemeAnimationCategory> themeAnimationCategoryArrayList = new ArrayList<ThemeAnimationCategory>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                final JSONObject json_item = jsonArray.getJSONObject(counter);

                ThemeAnimationCategory animCategory = new ThemeAnimationCategory();
                // The raw element is kept on the category alongside the extracted fields.
                animCategory.setAnim_json_item(jsonArray.getJSONObject(counter));
                animCategory.setAnim_type_id(jsonArray.getJSONObject(counter).getString("animation_type_id"));
                animCategory.setAnimation_type_name(jsonArray.getJSONObject(counter).getString("animation_type_name"));
                animCategory.setCapaignId(jsonArray.getJSONObject(counter).getString("campaign_id"));

                if (Utils.contains(json_item, "campaign_name")) {
                    String campaignName = json_item.getString("campaign_name");
                    animCategory.setCampaignName(campaignName);
                }
                if (Utils.contains(json_item, "campaign_text")) {
                    String campaignText = json_item.getString("campaign_text");
                    animCategory.setCampaignText(campaignText);
                }
                if (Utils.contains(json_item, "campaign_share_text")) {
                    String campaignShareText = json_item.getString("campaign_share_text");
                    animCategory.setCampaignShareText(campaignShareText);
                }
                if (Utils.contains(json_item, "campaign_type_id")) {
                    String campaignTypeId = json_item.getString("campaign_type_id");
                    animCategory.setCampaignTypeId(campaignTypeId);
                }
                if (Utils.contains(json_item, "campaign_banner_image")) {
                    String campaignBannerImage = json_item.getString("campaign_banner_image");
                    animCategory.setCampaignBannerImage(campaignBannerImage);
                }
                if (Utils.contains(json_item, "campaign_exp_date")) {
                    String campaignExpDate = json_item.getString("campaign_exp_date");
                    animCategory.setCampaignExpiryDate(campaignExpDate);
                }
                if (Utils.contains(json_item, "campaign_create_date")) {
                    String campaignCreateDate = json_item.getString("campaign_create_date");
                    animCategory.setCampaignCreateDate(campaignCreateDate);
                }
                if (Utils.contains(json_item, "campaign_tag")) {
                    String campaignTag = json_item.getString("campaign_tag");
                    animCategory.setCampaignTag(campaignTag);
                }

                // is_enable is stored as the participate-enabled value, still as a string.
                if (Utils.contains(json_item, "is_enable")) {
                    String isEnabled = json_item.getString("is_enable");
                    animCategory.setIsParticipateEnabled(isEnabled);
                }

                themeAnimationCategoryArrayList.add(animCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return themeAnimationCategoryArrayList;
    }

    /**
     * Reads one campaign object in which every key is optional, adding thumb_image and
     * is_event_enable to the keys that parseThemeCategories reads. Any Exception, not only
     * JSONException, makes it return null, so callers must handle null. On success a category is
     * always returned, even when no key was found.
     */
    public static ThemeAnimationCategory parseThemeCategoryCampaign(JSONObject jsonObject) {
        ThemeAnimationCategory animCategory = new ThemeAnimationCategory();
        try {
            if (Utils.contains(jsonObject, "campaign_id")) {
                animCategory.setCapaignId(jsonObject.getString("campaign_id"));
            }

            if (Utils.contains(jsonObject, "campaign_name")) {
                String campaignName = jsonObject.getString("campaign_name");
                animCategory.setCampaignName(campaignName);
            }
            if (Utils.contains(jsonObject, "campaign_text")) {
                String campaignText = jsonObject.getString("campaign_text");
                animCategory.setCampaignText(campaignText);
            }
            if (Utils.contains(jsonObject, "campaign_share_text")) {
                String campaignShareText = jsonObject.getString("campaign_share_text");
                animCategory.setCampaignShareText(campaignShareText);
            }
            if (Utils.contains(jsonObject, "campaign_type_id")) {
                String campaignTypeId = jsonObject.getString("campaign_type_id");
                animCategory.setCampaignTypeId(campaignTypeId);
            }
            if (Utils.contains(jsonObject, "campaign_banner_image")) {
                String campaignBannerImage = jsonObject.getString("campaign_banner_image");
                animCategory.setCampaignBannerImage(campaignBannerImage);
            }
            if (Utils.contains(jsonObject, "campaign_exp_date")) {
                String campaignExpDate = jsonObject.getString("campaign_exp_date");
                animCategory.setCampaignExpiryDate(campaignExpDate);
            }
            if (Utils.contains(jsonObject, "campaign_create_date")) {
                String campaignCreateDate = jsonObject.getString("campaign_create_date");
                animCategory.setCampaignCreateDate(campaignCreateDate);
            }
            if (Utils.contains(jsonObject, "campaign_tag")) {
                String campaignTag = jsonObject.getString("campaign_tag");
                animCategory.setCampaignTag(campaignTag);
            }

            if (Utils.contains(jsonObject, "is_enable")) {
                String isEnabled = jsonObject.getString("is_enable");
                animCategory.setIsParticipateEnabled(isEnabled);
            }

            if (Utils.contains(jsonObject, "thumb_image")) {
                String thumbImageUrl = jsonObject.getString("thumb_image");
                animCategory.setThumpImageUrl(thumbImageUrl);
            }

            if (Utils.contains(jsonObject, "is_event_enable")) {
                String isEventEnabled = jsonObject.getString("is_event_enable");
                animCategory.setIsEventEnabled(isEventEnabled);
            }

        } catch (Exception e) {
            e.printStackTrace();
            animCategory = null;
        }

        return animCategory;
    }

    /**
     * Builds one list from two arrays of the response. list1 entries are animations. list2 entries
     * are occasions that embed characters, assets and animation JSON. A missing list1 gives an
     * empty list, while a missing list2 or a failure inside it keeps every list1 entry and the
     * occasions already added.
     */
    public static ArrayList<ThemeAnimationList> parseThemeList(JSONObject response, Context context, AppPreferenceStore appPreferenceStore) {
        ArrayList<ThemeAnimationList> themeAnimationLists = new ArrayList<ThemeAnimationList>();
        File avAnimationFolder = new File(BraranoAvatar.getAppContext().getExternalFilesDir(null) + "/brarano/avanimation/");
        try {
            JSONArray jsonArray = response.getJSONArray("list1");
            if (themeAnimationLists.size() > 0) {
                themeAnimationLists.clear();
            }
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                ThemeAnimationList animList = new ThemeAnimationList();
                // animation_id and update_date are read here, and together with the avanimation
                // folder they decide the updated flag set a few steps below.
                animList.setAnimationId(jsonArray.getJSONObject(counter).getString("animation_id"));
                animList.setAnimationTypeID(jsonArray.getJSONObject(counter).getString("animation_type_id"));
                animList.setFilePathAndroid(jsonArray.getJSONObject(counter).getString("file_path_android"));
                animList.setUpdateDate(jsonArray.getJSONObject(counter).getString("update_date"));
                Log.d(TAG, animList.getAnimationId() + " " + animList.isUpdatedAnim());

                animList.setAnimJsonItem(jsonArray.getJSONObject(counter));
                animList.setUserId(jsonArray.getJSONObject(counter).getString("user_id"));
                animList.setAnimTypeName(jsonArray.getJSONObject(counter).getString("animation_type_name"));
                animList.setAnimName(jsonArray.getJSONObject(counter).getString("animation_name"));
                animList.setAnimMetadata(jsonArray.getJSONObject(counter).getString("metadata"));
                animList.setAnimThumbImage(jsonArray.getJSONObject(counter).getString("thumb_image"));
                animList.setPluginAssetId(jsonArray.getJSONObject(counter).getString("plugin_asset_id"));

                String animType = jsonArray.getJSONObject(counter).getString("type");
                animList.setPluginAsset(jsonArray.getJSONObject(counter).getString("plugin_assets"));
                String pluginAssetStr = animList.getPluginAsset();
                // The updated flag for a list1 animation is the file check for its animation id
                // and update date in the avanimation folder.
                animList.setUpdatedAnim((AppUtility.getInstance().isCheckSapAndLogFileExists(avAnimationFolder, animList.getAnimationId(), animList.getUpdateDate())));
                animList.setAnimType(animType);
                ApplicationUtilities.monitor("AnimList animId " + animList.getAnimationId() + " plugin asset available " + String.valueOf(!pluginAssetStr.equals("")));
                // An empty plugin_assets string sets the plugin-asset flag to true and leaves no
                // AvatarAsset. Otherwise the flag takes the parsed asset's isUpdatedAsset.
                if (pluginAssetStr.length() == 0 || pluginAssetStr.equals("")) {
                    ApplicationUtilities.monitor("AnimList animId isEmpty" + animList.getAnimationId() + " plugin asset " + animList.getPluginAsset());

                    animList.setEmptyUpdatedPluginAsset(true);
                    animList.setAvatarAsset(null);
                } else {
                    AppUtility.getInstance().reFormatString(pluginAssetStr);
                    // The trimmed, reformatted text goes to getAvatarAssetObject, which always
                    // returns an asset. If the text is not a single JSON object, that asset's
                    // fields stay unset.
                    AvatarAsset avatarAsset = getAvatarAssetObject(AppUtility.getInstance().reFormatString(pluginAssetStr.trim()), BraranoAvatar.getAppContext(), appPreferenceStore);
                    animList.setEmptyUpdatedPluginAsset(avatarAsset.isUpdatedAsset());
                    animList.setAvatarAsset(avatarAsset);

                    ApplicationUtilities.monitor("AnimList animId NonEmpty " + animList.getAnimationId() + " plugin asset " + animList.getAvatarAsset());
                }

                if (Utils.contains(jsonArray.getJSONObject(counter), "point")) {
                    String point = jsonArray.getJSONObject(counter).getString("point");
                    animList.setPoint(point);
                }
                if (Utils.contains(jsonArray.getJSONObject(counter), "redeem_id")) {
                    String redeemId = jsonArray.getJSONObject(counter).getString("redeem_id");
                    animList.setRedeemId(redeemId);
                }

                // list1 entries are marked as an updated theme unconditionally. Only list2 entries
                // go through getThemeStatus.
                animList.setUpdatedTheme(true);
                animList.setMusicLanguagePath(jsonArray.getJSONObject(counter).getString("voice_path"));
                animList.setMusicLanguageCode(jsonArray.getJSONObject(counter).getString("language_code"));
                // For list1 the queue entry is cleared under the animation id, while list2 entries
                // use the occasion id.
                appPreferenceStore.clearAssetQueueReference(animList.getAnimationId());
                themeAnimationLists.add(animList);
            }
            // list2 is read only after every list1 entry has been added, so its absence cannot
            // remove them.
            JSONArray jsonArray2 = response.getJSONArray("list2");

            for (int counter = 0; counter < jsonArray2.length(); counter++) {
                ThemeAnimationList animList = new ThemeAnimationList();
                // In list2, animation_type_id is optional and the other keys are required.
                // occasion_name fills both the occasion name and the animation name.
                animList.setAnimJsonItem(jsonArray2.getJSONObject(counter));
                animList.setAnimType(jsonArray2.getJSONObject(counter).getString("type"));
                animList.setOccasionId(jsonArray2.getJSONObject(counter).getString("occasion_id"));
                if (Utils.contains(jsonArray2.getJSONObject(counter), "animation_type_id")) {
                    animList.setAnimationTypeID(jsonArray2.getJSONObject(counter).getString("animation_type_id"));
                }
                animList.setOccasionName(jsonArray2.getJSONObject(counter).getString("occasion_name"));
                animList.setCharTypeId(jsonArray2.getJSONObject(counter).getString("char_type_id"));
                animList.setAnimMetadata(jsonArray2.getJSONObject(counter).getString("metadata"));
                animList.setAnimName(jsonArray2.getJSONObject(counter).getString("occasion_name"));
                animList.setAnimAssets(jsonArray2.getJSONObject(counter).getString("assets"));
                animList.setAnimBgId(jsonArray2.getJSONObject(counter).getString("bg_id"));
                animList.setAnimOccasionTypeId(jsonArray2.getJSONObject(counter).getString("occasion_type_id"));
                animList.setAnimThumbImage(jsonArray2.getJSONObject(counter).getString("thumb_image"));
                animList.setAnimOccasionJsonAssets(jsonArray2.getJSONObject(counter).getString("json_assets"));

                // json_assets is split into one AvatarAsset per embedded object. The list is never
                // null, which getThemeStatus relies on when it walks it.
                animList.setAvatarArraylist(getAvatarArraylist(animList.getAnimOccasionJsonAssets(), context, appPreferenceStore));
                animList.setUpdatedAsset(true);
                if (animList.getAvatarArraylist() != null) {
                    Log.d("AnimList TYPE2 ", " ID " + animList.getAnimationId() + " AssetlistSize " + animList.getAvatarArraylist().size());
                }

                animList.setAnimOccasionJsonChar(jsonArray2.getJSONObject(counter).getString("json_char"));
                String caseFormatedCharStr = AppUtility.getInstance().reFormatString(animList.getAnimOccasionJsonChar());
                Log.d("AnimList TYPE2 ", " ID " + animList.getAnimationId() + " char obj " + caseFormatedCharStr);

                // The reformatted json_char text becomes an AvatarCharacter whose updated flag
                // comes from the avchar folder. A parse failure leaves a partly filled character
                // rather than stopping the entry.
                animList.setAnimCharObject(getAvatarCharacter(caseFormatedCharStr, context));
                String caseFormatedAnimStr = AppUtility.getInstance().reFormatString(jsonArray2.getJSONObject(counter).getString("json_animation"));
                jsonArray2.getJSONObject(counter).getString("json_animation");
                Log.d("AnimList TYPE2 ", " ID " + animList.getAnimationId() + " anim obj " + caseFormatedAnimStr);
                // The reformatted animation JSON is stored here as is. setAnimationProperties
                // stores a rewritten copy separately.
                animList.setAnimObject(caseFormatedAnimStr);
                animList.setPluginAssetId(jsonArray2.getJSONObject(counter).getString("plugin_asset_id"));
                animList.setPluginAsset(jsonArray2.getJSONObject(counter).getString("plugin_assets"));
                ApplicationUtilities.monitor("AnimList pluginAsset " + jsonArray2.getJSONObject(counter).getString("plugin_assets"));
                // Unlike list1, the plugin_assets text is reformatted before the empty check. The
                // same reformatted text is later passed to setAnimationProperties.
                String pluginAssets = AppUtility.getInstance().reFormatString(jsonArray2.getJSONObject(counter).getString("plugin_assets"));
                ApplicationUtilities.monitor("AnimList pluginAssets " + pluginAssets);
                if (pluginAssets.length() == 0 || pluginAssets.equals("")) {
                    ApplicationUtilities.monitor("AnimList animId isEmpty " + animList.getOccasionId() + " plugin asset " + animList.getPluginAsset());
                    animList.setEmptyUpdatedPluginAsset(true);
                    animList.setAvatarAsset(null);
                } else {
                    AvatarAsset avatarAsset = getAvatarAssetObject(pluginAssets.trim(), context, appPreferenceStore);
                    animList.setEmptyUpdatedPluginAsset(avatarAsset.isUpdatedAsset());
                    animList.setAvatarAsset(avatarAsset);
                    ApplicationUtilities.monitor("AnimList animId NonEmpty " + animList.getOccasionId() + " plugin asset " + pluginAssets);
                }

                if (Utils.contains(jsonArray2.getJSONObject(counter), "point")) {
                    String point = jsonArray2.getJSONObject(counter).getString("point");
                    animList.setPoint(point);
                }
                if (Utils.contains(jsonArray2.getJSONObject(counter), "redeem_id")) {
                    String redeemId = jsonArray2.getJSONObject(counter).getString("redeem_id");
                    animList.setRedeemId(redeemId);
                }
                // voice_path and language_code must be set before setAnimationProperties, which
                // copies them into the animation JSON.
                animList.setMusicLanguagePath(jsonArray2.getJSONObject(counter).getString("voice_path"));
                animList.setMusicLanguageCode(jsonArray2.getJSONObject(counter).getString("language_code"));

                // Order matters. setAnimationProperties fills the animation id, update date and
                // updated flag from the embedded animation, and getThemeStatus reads that flag.
                // Calling them the other way round would use a flag not yet set for this entry.
                setAnimationProperties(animList, caseFormatedAnimStr, avAnimationFolder,pluginAssets);
                animList.setUpdatedTheme(getThemeStatus(animList, context));

                appPreferenceStore.clearAssetQueueReference(animList.getOccasionId());
                themeAnimationLists.add(animList);
            }

        } catch (JSONException e) {
            // Only JSONException is caught here. Any other exception from the helpers propagates
            // to the caller.
            Log.e(TAG, "loadOccasionChoice Exception:" + e.getMessage());
        }
        return themeAnimationLists;
    }

    /**
     * Turns serialized asset objects into AvatarAssets by text replacement and splitting instead
     * of JSON array parsing. Example: [{"a":1},{"b":2}] becomes {"a":1} & {"b":2} after the
     * replacements, splits into two pieces, and each piece is parsed by getAvatarAssetObject. A
     * null assetJsonStr throws NullPointerException before the try block.
     */
    public static ArrayList<AvatarAsset> getAvatarArraylist(String assetJsonStr, Context context, AppPreferenceStore appPreferenceStore) {
        ArrayList<AvatarAsset> avatarAssetList = new ArrayList<AvatarAsset>();
        // Split the serialized asset array into one JSON string per asset
        String assetStr = assetJsonStr;
        // Removing \r\n first lets objects separated by a line break, such as },\r\n{, match the
        // },{ replacement that follows.
        assetStr = assetStr.replace("\r\n", "");
        // }|{ is turned into the same separator as },{, so pipe-joined and comma-joined objects
        // split the same way.
        assetStr = assetStr.replace("[{", "{").replace("}]", "}").replace("},{", "} & {").replace("}|{", "} & {");
        // These steps drop a quote directly before an opening brace or directly after a closing
        // brace followed by a comma, for objects that arrive wrapped as strings.
        assetStr = assetStr.replace("\"{,", "{");
        assetStr = assetStr.replace("\"{", "{");
        assetStr = assetStr.replace("}\",", "},");
        // Splits only on an '&' that sits between a closing and an opening brace, so an '&' inside
        // a value stays in its piece. The spaces around the separator are dropped. An empty input
        // gives one empty piece, which yields an AvatarAsset with no fields set, so the list still
        // holds one entry.
        String[] assetsplitjsonArr = assetStr.split("(?<=\\})\\s*&\\s*(?=\\{)");
        try {
            for (int counter = 0; counter < assetsplitjsonArr.length; counter++) {
                // Each piece yields an asset even when it fails to parse, so the list length
                // equals the number of pieces.
                AvatarAsset avatarAsset = getAvatarAssetObject(assetsplitjsonArr[counter], context, appPreferenceStore);
                avatarAssetList.add(avatarAsset);
            }
        } catch (Exception ex) {
            Log.d("AnimList assetsplitEx  ", ex.getMessage() + " " + ex.getCause());
            ex.printStackTrace();
        }

        return avatarAssetList;
    }

    /**
     * Parses one asset object, and all six keys are required. On a JSONException the asset keeps
     * the setters that ran before the missing key, isUpdatedAsset is not assigned and the queue
     * entry is not cleared. The failure is reported through ApplicationUtilities.monitor with
     * whatever asset id was read.
     */
    public static AvatarAsset getAvatarAssetObject(String assetsplit, Context context, AppPreferenceStore appPreferenceStore) {
        File avAssetFolder = new File(context.getExternalFilesDir(null) + "/brarano/avasset/");
        AvatarAsset avatarAsset = new AvatarAsset();
        try {
            JSONObject _jasset = new JSONObject(assetsplit);
            avatarAsset.setJsonItem(_jasset);
            avatarAsset.setAssetId(_jasset.getString("asset_id"));
            avatarAsset.setAssetTypeName(_jasset.getString("asset_type_name"));
            avatarAsset.setAssetName(_jasset.getString("asset_name"));
            avatarAsset.setFilePathAndroid(_jasset.getString("file_path_android"));
            avatarAsset.setMetadata(_jasset.getString("metadata"));
            avatarAsset.setUpdateDate(_jasset.getString("update_date"));

            // isUpdatedAsset is assigned on the field directly, from the avasset folder check for
            // this asset id and update date. getThemeStatus later repeats this check for a plugin
            // asset.
            avatarAsset.isUpdatedAsset = AppUtility.getInstance().isCheckSapAndLogFileExists(avAssetFolder, avatarAsset.getAssetId(),avatarAsset.getUpdateDate() );
            appPreferenceStore.clearAssetQueueReference(avatarAsset.getAssetId());
        } catch (JSONException e) {
            ApplicationUtilities.monitor("AnimList asset parseEx " + avatarAsset.getAssetId() + " " + e.getMessage());
            e.printStackTrace();
        }
        return avatarAsset;
    }

    /**
     * Parses an embedded character object in which face_mesh is optional and the other keys are
     * required. The updated flag uses the avchar folder with char_id and update_date. A failure is
     * printed and monitored, and the partly filled character is still returned.
     */
    private static AvatarCharacter getAvatarCharacter(String caseFormatedCharStr, Context context) {
        File avCharFolder = new File(context.getExternalFilesDir(null) + "/brarano/avchar/");
        AvatarCharacter avatarCharacter = new AvatarCharacter();
        try {
            JSONObject _jchar = new JSONObject(caseFormatedCharStr);
            avatarCharacter.setCharac_item_json(_jchar);
            avatarCharacter.setCharac_char_id(_jchar.getString("char_id"));
            avatarCharacter.setCharac_char_type_id(_jchar.getString("char_type_id"));
            avatarCharacter.setCharac_char_name(_jchar.getString("char_name"));
            avatarCharacter.setCharac_texture_object(_jchar.getString("texture_object"));
            avatarCharacter.setCharac_file_path_android(_jchar.getString("file_path_android"));
            avatarCharacter.setCharac_char_metadata(_jchar.getString("char_metadata"));
            if (Utils.contains(_jchar, "face_mesh")) {
                avatarCharacter.setCharac_face_mesh(_jchar.getString("face_mesh"));
            }
            avatarCharacter.setCharac_update_date(_jchar.getString("update_date"));
            avatarCharacter.setUpdatedCharacter(AppUtility.getInstance().isCheckSapAndLogFileExists(avCharFolder, avatarCharacter.getCharac_char_id(), _jchar.getString("update_date")));
        } catch (JSONException e) {
            e.printStackTrace();
            ApplicationUtilities.monitor("AnimList CharparseEx " + e.getMessage());
        }
        return avatarCharacter;
    }

    /**
     * Decides whether everything an occasion needs is current: its animation, every asset in its
     * asset list and its plugin asset. Example: animation current, plugin asset empty, assets
     * flagged true and false gives false, and with both assets true it gives true. An empty asset
     * list counts as current. The method also updates the plugin-asset flag on animList.
     */
    public static boolean getThemeStatus(ThemeAnimationList animList, Context context) {
        File avAssetFolder = new File(context.getExternalFilesDir(null) + "/brarano/avasset/");
        boolean isUpdatedPluginAsset;
        boolean isUpdatedAssets = true;
        // getAvatarArraylist must be non-null here, and parseThemeList always sets it before this
        // call. isUpdatedAssets becomes false at the first stale asset, and no later asset sets it
        // back to true.
        for (int counter = 0; counter < animList.getAvatarArraylist().size(); counter++) {
            AvatarAsset avAsset = animList.getAvatarArraylist().get(counter);
            if (!avAsset.isUpdatedAsset) {
                isUpdatedAssets = avAsset.isUpdatedAsset;
            }
        }
        // A non-empty plugin asset string requires getAvatarAsset to be non-null, because its id
        // and date are read without a check. The file check is redone here instead of reusing the
        // flag set during parsing.
        if (animList.getPluginAsset().length() == 0|| animList.getPluginAsset().equals("")) {
            animList.setEmptyUpdatedPluginAsset(true);
        } else {
            AvatarAsset avatarAsset = animList.getAvatarAsset();
            avatarAsset.isUpdatedAsset = AppUtility.getInstance().isCheckSapAndLogFileExists(avAssetFolder, avatarAsset.getAssetId(), avatarAsset.getUpdateDate());
            isUpdatedPluginAsset = avatarAsset.isUpdatedAsset;
            animList.setEmptyUpdatedPluginAsset(isUpdatedPluginAsset);
        }
        // The condition covers the whole && expression. If the animation or plugin asset is stale
        // the result is false, and otherwise it is the asset-list result.
        return animList.isUpdatedAnim() && animList.isEmptyUpdatedPluginAsset() ? isUpdatedAssets : false;
    }

    /**
     * Rewrites the occasion's animation JSON: plugin_assets becomes the first asset's text,
     * plugin_asset_id the parsed asset's id, metadata is requoted, and voice_path and
     * language_code are copied in. It then stores the JSON string and takes the file path,
     * animation id and update date from it. On a JSONException the error is only monitored, and
     * animList keeps whatever was set before the failure.
     */
    private static void setAnimationProperties(ThemeAnimationList animList, String animString, File avAnimationFolder,String pluginAssets) {
        Log.d("AnimList animString  ", animString);
        try {
            JSONObject _janim = new JSONObject(animString);
            String mainString = "";

            // Embed the plugin asset and metadata as quoted JSON strings in the animation object
            if (pluginAssets != null && !pluginAssets.equals("")) {
                // A non-empty pluginAssets needs animList's AvatarAsset to be set already, as
                // parseThemeList does just before calling.
                AvatarAsset avatarAsset = animList.getAvatarAsset();
                String caseFormatedPluginAssetStr = pluginAssets;
                caseFormatedPluginAssetStr = caseFormatedPluginAssetStr.replace("\r\n", "");
                caseFormatedPluginAssetStr = caseFormatedPluginAssetStr.replace("[{", "{").replace("}]", "}").replace("},{", "} & {").replace("}|{", "} & {");
                caseFormatedPluginAssetStr = caseFormatedPluginAssetStr.trim().replace("\r\n", "");
                caseFormatedPluginAssetStr = caseFormatedPluginAssetStr.replace("\r", "");
                // Every { gets a leading quote, and the next line drops the first character, which
                // is the quote added before the first object. For [{"x":1}] the steps give
                // {"x":1}, so a single asset is embedded unchanged.
                caseFormatedPluginAssetStr = caseFormatedPluginAssetStr.replace("{", "\"{");
                caseFormatedPluginAssetStr = caseFormatedPluginAssetStr.substring(1);
                // }, becomes }", which closes the quote after each object that is followed by a
                // comma.
                caseFormatedPluginAssetStr = caseFormatedPluginAssetStr.replace("},", "}\",");
                // Only the first piece is embedded. With [{"x":1},{"y":2}] the pieces are '{"x":1}
                // ' and ' "{"y":2}', so mainString is '{"x":1} ' with its trailing space, and the
                // second asset is not used. Only an '&' between a closing and an opening brace
                // splits, so an '&' inside a value stays in its piece.
                String[] assetsplit = caseFormatedPluginAssetStr.split("(?<=\\}\\s?)&(?=\\s?\"?\\{)");
                mainString = assetsplit[0];
                ApplicationUtilities.monitor("AnimList plugin_assets " + mainString);
                // put stores the text as a JSON string value, so toString escapes its quotes
                // instead of nesting an object.
                _janim.put("plugin_assets", mainString);
                _janim.put("plugin_asset_id", avatarAsset.getAssetId());
            } else {
                _janim.put("plugin_assets", "");
            }
            // metadata is required. Without it the JSONException skips every later step, so
            // neither the rewritten JSON nor the updated flag is stored on animList.
            String caseFormatedAnimMetadataStr = _janim.getString("metadata");
            ApplicationUtilities.monitor("AnimList anim_metadata " + caseFormatedAnimMetadataStr);
            caseFormatedAnimMetadataStr = caseFormatedAnimMetadataStr.replace("\"{,", "{");
            // Trace for {"a":"b"}: this line gives "{"a":"b"}, the next gives "{"a":"b"}", the one
            // after gives ""{"a":"b"}", and the cut below restores {"a":"b"}. A single flat object
            // therefore comes out unchanged, while nested braces pick up extra quotes.
            caseFormatedAnimMetadataStr = caseFormatedAnimMetadataStr.replace("{", "\"{");
            caseFormatedAnimMetadataStr = caseFormatedAnimMetadataStr.replace("}", "}\"");
            caseFormatedAnimMetadataStr = caseFormatedAnimMetadataStr.replace("{", "\"{");
            // With no '{' in metadata, the text is only cut: two characters off the front and one
            // off the end. Under three characters, the text is left as it is.
            if (caseFormatedAnimMetadataStr.length() >= 3) {
                caseFormatedAnimMetadataStr = caseFormatedAnimMetadataStr.substring(2);
                caseFormatedAnimMetadataStr = caseFormatedAnimMetadataStr.substring(0, caseFormatedAnimMetadataStr.length() - 1);
            }
            _janim.put("metadata", caseFormatedAnimMetadataStr);
            // Both values come from animList, which parseThemeList filled just before calling.
            _janim.put("voice_path", animList.getMusicLanguagePath());
            _janim.put("language_code", animList.getMusicLanguageCode());
            // The rewritten object is stored separately from the reformatted original that
            // parseThemeList stored with setAnimObject.
            animList.setAnimOccasionJsonAnimation(_janim.toString());
            ApplicationUtilities.monitor("AnimList animationString " + _janim.toString());
            animList.setFilePathAndroid(_janim.getString("file_path_android"));
            // For occasions, the animation id and update date are set only here, from the embedded
            // animation. The file check on the next line uses them at once.
            animList.setAnimationId(_janim.getString("animation_id"));
            animList.setUpdateDate(_janim.getString("update_date"));
            animList.setUpdatedAnim(AppUtility.getInstance().isCheckSapAndLogFileExists(avAnimationFolder, animList.getAnimationId(), animList.getUpdateDate()));
        } catch (JSONException ex) {
            ApplicationUtilities.monitor("AnimList animObjEx " + ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Builds one Notification per element of response.list from seventeen keys read with
     * get().toString() plus comment_id. Every key is required. Numbers and booleans become text,
     * and a JSON null becomes "null". Any Exception, including a non-object element failing the
     * cast, ends parsing and returns the notifications built so far.
     */
    public static ArrayList<Notification> parseNotificationJsonObject(String jsonString) {
        ArrayList<Notification> parsedObject = new ArrayList<Notification>();

        try {
            JSONObject jsonObjects = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObjects.getJSONObject("response")
                    .getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObjects = (JSONObject) jsonArray.get(i);
                // comment_id is read first with getString, so an element without it fails before
                // the Notification is built.
                String comment_id = jsonObjects.getString(NotificationJsonKey.comment_id);
                // The arguments are positional and must stay in the Notification constructor's
                // parameter order, with comment_id last.
                Notification notification = new Notification(jsonObjects.get(NotificationJsonKey.notification_id).toString(), jsonObjects.get(NotificationJsonKey.notification_type_id).toString(), jsonObjects.get(NotificationJsonKey.notification_title).toString(), jsonObjects.get(NotificationJsonKey.receiver_id).toString(), jsonObjects.get(NotificationJsonKey.sender_id).toString(), jsonObjects.get(NotificationJsonKey.post_id).toString(), jsonObjects.get(NotificationJsonKey.message_id).toString(),
                        jsonObjects.get(NotificationJsonKey.chat_id).toString(), jsonObjects.get(NotificationJsonKey.room_id).toString(), jsonObjects.get(NotificationJsonKey.thumb_image).toString(), jsonObjects.get(NotificationJsonKey.group_id).toString(), jsonObjects.get(NotificationJsonKey.group_image).toString(), jsonObjects.get(NotificationJsonKey.seen).toString(), jsonObjects.get(NotificationJsonKey.last_update).toString(), jsonObjects.get(NotificationJsonKey.profile_picture).toString(),
                        jsonObjects.get(NotificationJsonKey.sender_name).toString(), jsonObjects.get(NotificationJsonKey.notification_date).toString(), comment_id);
                parsedObject.add(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsedObject;
    }

    /**
     * Reads response.userslist into VideoLikedUser objects with the same eight user keys and "NA"
     * defaults as parseFollowObjectJson, without block and friend.
     */
    public static ArrayList<VideoLikedUser> parseLikedUsers(String jsonString) {
        ArrayList<VideoLikedUser> videoLikedUserArrayList = new ArrayList<VideoLikedUser>();
        ArrayList<String> groupNameList = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("userslist");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String userId = "NA";
                String userStatus = "NA";
                String userName = "NA";
                String userEmail = "NA";
                String isSocialLogin = "NA";
                String userGender = "NA";
                String userDob = "NA";
                String profilePicture = "NA";
                if (Utils.contains(jsonObject, "user_id")) {
                    userId = jsonObject.getString("user_id");
                }
                if (Utils.contains(jsonObject, "user_status")) {
                    userStatus = jsonObject.getString("user_status");
                }
                if (Utils.contains(jsonObject, "user_name")) {
                    userName = jsonObject.getString("user_name");
                }
                if (Utils.contains(jsonObject, "user_email")) {
                    userEmail = jsonObject.getString("user_email");
                }
                if (Utils.contains(jsonObject, "issocial_login")) {
                    isSocialLogin = jsonObject.getString("issocial_login");
                }
                if (Utils.contains(jsonObject, "user_gender")) {
                    userGender = jsonObject.getString("user_gender");
                }
                if (Utils.contains(jsonObject, "user_dob")) {
                    userDob = jsonObject.getString("user_dob");
                }
                if (Utils.contains(jsonObject, "profile_picture")) {
                    profilePicture = jsonObject.getString("profile_picture");
                }

                VideoLikedUser videoLikedUser = new VideoLikedUser();
                videoLikedUser.setUserId(userId);
                videoLikedUser.setUserStatus(userStatus);
                videoLikedUser.setUserName(userName);
                videoLikedUser.setUserEmail(userEmail);
                videoLikedUser.setIsSocialLogin(isSocialLogin);
                videoLikedUser.setUserGender(userGender);
                videoLikedUser.setUserDob(userDob);
                videoLikedUser.setProfilePicture(profilePicture);
                videoLikedUserArrayList.add(videoLikedUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoLikedUserArrayList;
    }

    /**
     * Every key is optional. For a missing key the setter is not called, so that field keeps the
     * LeaderBoard's own default rather than "NA".
     */
    public static ArrayList<LeaderBoard> parseLeaderBoardResult(String jsonString) {
        ArrayList<LeaderBoard> parsedObjects = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                LeaderBoard leaderBoard = new LeaderBoard();
                jsonObject = jsonArray.getJSONObject(i);

                if (Utils.contains(jsonObject, "user_id")) {
                    leaderBoard.setUserId(jsonObject.getString("user_id"));
                }
                if (Utils.contains(jsonObject, "user_name")) {
                    leaderBoard.setUserName(jsonObject.getString("user_name"));
                }
                if (Utils.contains(jsonObject, "profile_picture")) {
                    leaderBoard.setProfilePicture(jsonObject.getString("profile_picture"));
                }
                if (Utils.contains(jsonObject, "campaign_id")) {
                    leaderBoard.setCampaignId(jsonObject.getString("campaign_id"));
                }
                if (Utils.contains(jsonObject, "like_count")) {
                    leaderBoard.setLikeCount(jsonObject.getString("like_count"));
                }
                if (Utils.contains(jsonObject, "country")) {
                    leaderBoard.setCountry(jsonObject.getString("country"));
                }
                if (Utils.contains(jsonObject, "city")) {
                    leaderBoard.setCity(jsonObject.getString("city"));
                }

                if (Utils.contains(jsonObject, "country_code")) {
                    leaderBoard.setCountryCode(jsonObject.getString("country_code"));
                }

                parsedObjects.add(leaderBoard);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedObjects;
    }

    /**
     * Reads list from the top level of the parsed text, not from under response. image, name and
     * index are required, and index is kept as a string.
     */
    public static ArrayList<CameraFilter> parseCameraFilters(String jsonString) {
        ArrayList<CameraFilter> parsedObjects = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                CameraFilter cameraFilter = new CameraFilter();

                jsonObject = jsonArray.getJSONObject(i);

                cameraFilter.setImage(jsonObject.getString("image"));
                cameraFilter.setName(jsonObject.getString("name"));
                cameraFilter.setIndex(jsonObject.getString("index"));

                parsedObjects.add(cameraFilter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedObjects;
    }

    /**
     * Fills a UserProfile from a flat object in which every top-level key is optional. status is
     * stored but not tested, so the profile is filled whatever its value. A JSONException keeps
     * the fields set so far and the profile is still returned, never null.
     */
    public static UserProfile parseUserProfileData(String jsonString) {
        UserProfile userProfile = new UserProfile();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (Utils.contains(jsonObject, "status")) {
                userProfile.setStatus(jsonObject.getString("status"));
            }
            if (Utils.contains(jsonObject, "post")) {
                userProfile.setPost(jsonObject.getString("post"));
            }
            if (Utils.contains(jsonObject, "followers")) {
                userProfile.setFollowers(jsonObject.getString("followers"));
            }
            if (Utils.contains(jsonObject, "following")) {
                userProfile.setFollowing(jsonObject.getString("following"));
            }
            if (Utils.contains(jsonObject, "fav")) {
                // The fav key is stored as the profile's fav point.
                userProfile.setFavPoint(jsonObject.getString("fav"));
            }
            if (Utils.contains(jsonObject, "groups")) {
                userProfile.setGroups(jsonObject.getString("groups"));
            }
            if (Utils.contains(jsonObject, "friends")) {
                userProfile.setFriends(jsonObject.getString("friends"));
            }
            if (Utils.contains(jsonObject, "like_point")) {
                userProfile.setLikePoint(jsonObject.getString("like_point"));
            }
            if (Utils.contains(jsonObject, "share_point")) {
                userProfile.setSharePoint(jsonObject.getString("share_point"));
            }
            if (Utils.contains(jsonObject, "post_point")) {
                userProfile.setPostPoint(jsonObject.getString("post_point"));
            }
            if (Utils.contains(jsonObject, "invite_point")) {
                userProfile.setInvitePoint(jsonObject.getString("invite_point"));
            }
            if (Utils.contains(jsonObject, "total_point")) {
                userProfile.setTotalPoint(jsonObject.getString("total_point"));
            }

            if (Utils.contains(jsonObject, "isrewards")) {
                userProfile.setIsrewards(jsonObject.getString("isrewards"));
                // Rewards are parsed only when isrewards is exactly "1" and a rewards object is
                // present.
                if (jsonObject.getString("isrewards").equals("1")) {
                    JSONObject jsonObject1 = null;
                    if (Utils.contains(jsonObject, "rewards")) {
                        jsonObject1 = jsonObject.getJSONObject("rewards");
                    }
                    if (jsonObject1 != null) {
                        ArrayList<Reward> rewardArrayList = new ArrayList<>();
                        // rewards must contain list. Without it getJSONArray throws, the rewards
                        // stay unset and the earlier fields remain.
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Reward reward = new Reward();

                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            if (Utils.contains(jsonObject2, "campaign_id")) {
                                reward.setCampaignId(jsonObject2.getString("campaign_id"));
                            }
                            if (Utils.contains(jsonObject2, "points")) {
                                reward.setPoints(jsonObject2.getString("points"));
                            }
                            if (Utils.contains(jsonObject2, "last_update")) {
                                reward.setLastUpdate(jsonObject2.getString("last_update"));
                            }
                            if (Utils.contains(jsonObject2, "start_date")) {
                                reward.setStartDate(jsonObject2.getString("start_date"));
                            }
                            if (Utils.contains(jsonObject2, "campaign_name")) {
                                reward.setCampaignName(jsonObject2.getString("campaign_name"));
                            }
                            if (Utils.contains(jsonObject2, "vendor_id")) {
                                reward.setVendorId(jsonObject2.getString("vendor_id"));
                            }
                            if (Utils.contains(jsonObject2, "campaign_text")) {
                                reward.setCampaignText(jsonObject2.getString("campaign_text"));
                            }
                            if (Utils.contains(jsonObject2, "exp_date")) {
                                reward.setExpDate(jsonObject2.getString("exp_date"));
                            }
                            if (Utils.contains(jsonObject2, "campaign_tag")) {
                                reward.setCampaignTag(jsonObject2.getString("campaign_tag"));
                            }
                            if (Utils.contains(jsonObject2, "country_code")) {
                                reward.setCountryCode(jsonObject2.getString("country_code"));
                            }

                            rewardArrayList.add(reward);
                        }
                        // setRewards is called only with a non-empty list. For an empty array the
                        // profile's rewards are left untouched.
                        if (jsonArray.length() > 0) {
                            userProfile.setRewards(rewardArrayList);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userProfile;
    }

    /**
     * Each element of response.list becomes a Redeem. All ten keys are optional, and a setter runs
     * only for keys that are present.
     */
    public static ArrayList<Redeem> parseRedeemList(String jsonString) {

        ArrayList<Redeem> redeemArrayList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Redeem redeem = new Redeem();

                if (Utils.contains(jsonObject, "reward_id")) {
                    redeem.setRewardId(jsonObject.getString("reward_id"));
                }
                if (Utils.contains(jsonObject, "thumb_image")) {
                    redeem.setThumbImage(jsonObject.getString("thumb_image"));
                }
                if (Utils.contains(jsonObject, "banner_image")) {
                    redeem.setBannerImage(jsonObject.getString("banner_image"));
                }
                if (Utils.contains(jsonObject, "reward_name")) {
                    redeem.setRewardName(jsonObject.getString("reward_name"));
                }
                if (Utils.contains(jsonObject, "campaign_id")) {
                    redeem.setCampaignId(jsonObject.getString("campaign_id"));
                }
                if (Utils.contains(jsonObject, "req_point")) {
                    redeem.setReqPoint(jsonObject.getString("req_point"));
                }
                if (Utils.contains(jsonObject, "reward_text")) {
                    redeem.setRewardTxt(jsonObject.getString("reward_text"));
                }
                if (Utils.contains(jsonObject, "create_date")) {
                    redeem.setCreateDate(jsonObject.getString("create_date"));
                }
                if (Utils.contains(jsonObject, "exp_date")) {
                    redeem.setExpDate(jsonObject.getString("exp_date"));
                }
                if (Utils.contains(jsonObject, "last_update")) {
                    redeem.setLastUpDate(jsonObject.getString("last_update"));
                }
                redeemArrayList.add(redeem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return redeemArrayList;
    }


    /**
     * Reads languages from response.list, with all four keys optional.
     */
    public static ArrayList<MusicLanguage> parseMusicLanguages(JSONObject response) {
        ArrayList<MusicLanguage> parsedObjects = new ArrayList<>();

        try {
            JSONObject jsonObject = response.getJSONObject("response");
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // This call only requires list2 to exist. If list2 is missing, the JSONException
            // returns an empty list even when list is present.
            jsonObject.getJSONArray("list2");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                MusicLanguage musicLanguage = new MusicLanguage();

                if (Utils.contains(jsonObject, "language_id")) {
                    musicLanguage.setLanguageId(jsonObject.getString("language_id"));
                }
                if (Utils.contains(jsonObject, "language_code")) {
                    musicLanguage.setLanguageCode(jsonObject.getString("language_code"));
                }
                if (Utils.contains(jsonObject, "language_name")) {
                    musicLanguage.setLanguageName(jsonObject.getString("language_name"));
                }
                if (Utils.contains(jsonObject, "country_code")) {
                    musicLanguage.setCountryCode(jsonObject.getString("country_code"));
                }

                parsedObjects.add(musicLanguage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedObjects;
    }


    /**
     * Reads moods from list2 of the same response shape, with the three keys optional.
     */
    public static ArrayList<MusicMood> parseMusicMoods(JSONObject response) {
        ArrayList<MusicMood> parsedObjects = new ArrayList<>();

        try {
            JSONObject jsonObject = response.getJSONObject("response");
            JSONArray jsonArray = jsonObject.getJSONArray("list2");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                MusicMood musicMood = new MusicMood();

                if (Utils.contains(jsonObject, "music_mood_type_id")) {
                    musicMood.setMusicMoodId(jsonObject.getString("music_mood_type_id"));
                }
                if (Utils.contains(jsonObject, "music_mood_type_name")) {
                    musicMood.setMusicMoodName(jsonObject.getString("music_mood_type_name"));
                }
                if (Utils.contains(jsonObject, "thumb_image")) {
                    musicMood.setMusicMoodImageUrl(jsonObject.getString("thumb_image"));
                }

                // Every mood starts unselected, with the flag as the string "0".
                musicMood.setIsMusicMoodSelected("0");

                parsedObjects.add(musicMood);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedObjects;
    }

    /**
     * Collects post_title from each element of response.list. Elements without it are skipped, so
     * the result can be shorter than the array.
     */
    public static List<String> parseTagList(JSONObject response) {
        List<String> stringList = new ArrayList<>();
        try {
            JSONObject jsonObject = response.getJSONObject("response");
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (Utils.contains(jsonObject, "post_title")) {
                    stringList.add(jsonObject.getString("post_title"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringList;
    }


    /**
     * Starts the result with a recent_anim placeholder at index 0, which stays even if parsing
     * fails.
     */
    public static ArrayList<ChatCategoryAnimation> parseChatCategoryAnimation(JSONObject response) {
        ArrayList<ChatCategoryAnimation> chatCategoryAnimations = new ArrayList<>();
        ChatCategoryAnimation recentCategory = new ChatCategoryAnimation();
        recentCategory.setChatAnimTypeName("recent_anim");
        recentCategory.setChatAnimTypeId("recent_anim");

        chatCategoryAnimations.add(recentCategory);
        try {
            JSONArray jsonArray = response.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                ChatCategoryAnimation chatCategoryAnimation = new ChatCategoryAnimation();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // The four keys are read with getString whatever Utils.contains reports, so a
                // missing key throws and ends the list there.
                Utils.contains(jsonObject, "chat_animation_type_id");
                chatCategoryAnimation.setChatAnimTypeId(jsonObject.getString("chat_animation_type_id"));
                Utils.contains(jsonObject, "chat_animation_type_name");
                chatCategoryAnimation.setChatAnimTypeName(jsonObject.getString("chat_animation_type_name"));
                Utils.contains(jsonObject, "thumb_image");
                chatCategoryAnimation.setThumbImage(jsonObject.getString("thumb_image"));
                Utils.contains(jsonObject, "update_date");
                chatCategoryAnimation.setUpdateDate(jsonObject.getString("update_date"));
                chatCategoryAnimations.add(chatCategoryAnimation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatCategoryAnimations;
    }

    public static ArrayList<ChatAnimation> parseChatAnimations(JSONObject response) {
        // The folder comes from the application context in BraranoAvatar, so this method needs no
        // context argument.
        File chatAnimFolder = new File(BraranoAvatar.getAppContext().getExternalFilesDir(null) + "/brarano/avchatanimation/");
        if (!chatAnimFolder.exists()) {
            // mkdir creates only the last directory, so avchatanimation is created only when
            // brarano already exists.
            chatAnimFolder.mkdir();
        }
        ArrayList<ChatAnimation> chatAnimationArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                ChatAnimation chatAnimation = new ChatAnimation();

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // All keys in this loop are optional, and the raw element is kept on the
                // ChatAnimation.
                chatAnimation.setChatAnimObj(jsonObject);
                if (Utils.contains(jsonObject, "chat_animation_type_id")) {
                    chatAnimation.setChatAnimationTypeId(jsonObject.getString("chat_animation_type_id"));
                }
                if (Utils.contains(jsonObject, "chat_animation_id")) {
                    chatAnimation.setChatAnimationId(jsonObject.getString("chat_animation_id"));
                }
                if (Utils.contains(jsonObject, "chat_mood_type_id")) {
                    chatAnimation.setChatMoodTypeId(jsonObject.getString("chat_mood_type_id"));
                }
                if (Utils.contains(jsonObject, "animation_name")) {
                    chatAnimation.setAnimationName(jsonObject.getString("animation_name"));
                }
                if (Utils.contains(jsonObject, "file_path_ios")) {
                    chatAnimation.setFilePathIos(jsonObject.getString("file_path_ios"));
                }
                if (Utils.contains(jsonObject, "file_path_android")) {
                    chatAnimation.setFilePathAndroid(jsonObject.getString("file_path_android"));
                }
                if (Utils.contains(jsonObject, "thumb_image")) {
                    chatAnimation.setThumbImage(jsonObject.getString("thumb_image"));
                }
                if (Utils.contains(jsonObject, "send_metadata")) {
                    chatAnimation.setSendMetaData(jsonObject.getString("send_metadata"));
                }
                if (Utils.contains(jsonObject, "rec_metadata")) {
                    chatAnimation.setRecMetaData(jsonObject.getString("rec_metadata"));
                }
                if (Utils.contains(jsonObject, "s_plugin_asset_id")) {
                    chatAnimation.setsPluginAssetId(jsonObject.getString("s_plugin_asset_id"));
                }
                if (Utils.contains(jsonObject, "r_plugin_asset_id")) {
                    chatAnimation.setrPluginAssetId(jsonObject.getString("r_plugin_asset_id"));
                }
                if (Utils.contains(jsonObject, "update_date")) {
                    chatAnimation.setUpdateDate(jsonObject.getString("update_date"));
                }
                // The updated flag is the avchatanimation folder check for this animation id and
                // update date. It uses whatever those fields hold when their keys were absent.
                chatAnimation.setUpdatedAnim(AppUtility.getInstance().isCheckSapAndLogFileExists(chatAnimFolder, chatAnimation.getChatAnimationId(), chatAnimation.getUpdateDate()));
                Log.d("ANIM ", chatAnimation.isUpdatedAnim()+"");
                chatAnimationArrayList.add(chatAnimation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatAnimationArrayList;
    }


    /**
     * Starts with a recent_mood_anim placeholder at index 0, which stays even if parsing fails.
     */
    public static ArrayList<ChatMoodCategory> parseChatMoodCategory(JSONObject response) {
        ArrayList<ChatMoodCategory> chatMoodCategories = new ArrayList<>();

        ChatMoodCategory recentCategory = new ChatMoodCategory();
        recentCategory.setChatMoodTypeName("recent_mood_anim");
        recentCategory.setChatMoodTypeId("recent_mood_anim");

        chatMoodCategories.add(recentCategory);
        try {
            JSONArray jsonArray = response.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                ChatMoodCategory chatMoodCategory = new ChatMoodCategory();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // As in parseChatCategoryAnimation, each key is read with getString regardless of
                // the check, so a missing one ends the list.
                Utils.contains(jsonObject, "chat_mood_type_id");
                chatMoodCategory.setChatMoodTypeId(jsonObject.getString("chat_mood_type_id"));
                Utils.contains(jsonObject, "chat_mood_type_name");
                chatMoodCategory.setChatMoodTypeName(jsonObject.getString("chat_mood_type_name"));
                Utils.contains(jsonObject, "thumb_image");
                chatMoodCategory.setThumbImage(jsonObject.getString("thumb_image"));
                Utils.contains(jsonObject, "update_date");
                chatMoodCategory.setUpdateDate(jsonObject.getString("update_date"));
                chatMoodCategories.add(chatMoodCategory);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatMoodCategories;
    }

    /**
     * key selects which array under response to read, so the same method builds contacts from
     * differently named lists. The four fields are optional.
     */
    public static ArrayList<ContactInfo> parseContactInfo(JSONObject jsonResp, String key) {
        ArrayList<ContactInfo> parsedobj = new ArrayList<>();

        try {
            JSONArray jsonArray = ((JSONObject) jsonResp.get("response")).getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                ContactInfo contactInfo = new ContactInfo();

                if (Utils.contains(object, "user_id")) {
                    contactInfo.setUserId(object.getString("user_id"));
                }
                if (Utils.contains(object, "profile_picture")) {
                    contactInfo.setProfilePicUrl(object.getString("profile_picture"));
                }
                if (Utils.contains(object, "user_phone")) {
                    contactInfo.setPhoneNo(object.getString("user_phone"));
                }
                if (Utils.contains(object, "user_name")) {
                    contactInfo.setName(object.getString("user_name"));
                }

                // The user status always starts as "0" here, whatever the response holds.
                contactInfo.setUserStatus("0");
                // Every element is added, so the stored position equals both the index in the
                // source array and the index in the returned list.
                contactInfo.setListPosition(i);
                parsedobj.add(contactInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedobj;
    }
}
