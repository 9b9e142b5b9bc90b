/*
 * Holds string constants shared across the app. Most are field or parameter names, and some are
 * values to compare against, such as network names, block action codes, redeem type codes and
 * error texts. As interface fields they are implicitly public static final. Being compile-time
 * constants, their values are copied into the classes that use them, so changing a value needs
 * those classes recompiled. Several names share one value, so either name reaches the same entry.
 * Several similar names hold different values, so they are not interchangeable.
 */
package com.brarano.avmessage.Utility;

/**
 * Connection Keys class
 */

public interface Keys {
    /**
     * Values match only by exact, case-sensitive text, so "apikey" and "apiKey" count as two
     * different keys.
     */
    String KEY_API = "apikey";
    String KEY_ID = "id";
    String KEY_AVATAR_ID = "avatar_id";
    String KEY_JSON_REQUEST = "jsonRequest";
    /**
     * KEY_USER_ID is "user_id", KEY_USERID further down is "userid" and KEY_CURRENT_USER_ID is
     * "curuser_id"; these are three separate keys, not spellings of one.
     */
    String KEY_USER_ID = "user_id";
    String KEY_TAG_ID = "tag_id";

    String KEY_JSON_ASSETS = "json_assets";
    String KEY_JSON_BG = "json_bg";
    String KEY_JSON_CHAR = "json_char";
    String KEY_MAIN_TEST = "test";

    String KEY_VIDEO_PATH = "video_path";
    String KEY_VIDEO_ID = "video_id";
    String KEY_VIDEO_FEED_OBJECT = "video_feed_object";
    String KEY_LIST = "list";
    String KEY_LANGUAGE_ID ="language_id";
    String KEY_LANGUAGE_CODE ="language_code";

    String KEY_MOBILE_NO ="user_phone";
    String KEY_USER_EMAIL ="user_email";
    String KEY_PROFILE_PICTURE_URL ="profile_picture";
    String KEY_PROFILE_PICTURE__ORG_URL ="profile_picture_org";
    /**
     * "username" differs from KEY_USER_NAME ("user_name") and KEY_FULL_NAME ("full_name"), so a
     * value stored under one is not found under the others.
     */
    String KEY_USERNAME = "username";
    String KEY_GAME_POINT = "game_point";
    String KEY_CHAR_ID = "char_id";
    String KEY_BG_ID = "bg_id";
    /**
     * KEY_FAVOURITE_COUNT near the end also holds "fav_count", so both names read and write the
     * same entry.
     */
    String KEY_FAV_COUNT = "fav_count";
    String KEY_SHARE_COUNT = "share_count";
    String KEY_LIKE_COUNT = "like_count";
    String KEY_MY_LIKE ="my_likes";
    String KEY_MY_FAV = "my_fav";
    String KEY_REWARDS ="rewards";
    String KEY_KEYWORD = "keywords";
    String KEY_START_DATE ="start_date";
    String KEY_EXP_DATE ="exp_date";
    String KEY_POST_ID ="post_id";
    /**
     * The value is singular "post" although the name is plural; KEY_POST_ID and KEY_POST_COUNT are
     * separate keys.
     */
    String KEY_POSTS = "post";
    String KEY_SEARCH ="search";
    String KEY_SCREEN_MODE = "ScreenMode";
    String KEY_R_PLUGIN_ASSET_ID = "r_plugin_asset_id";
    String KEY_S_PLUGIN_ASSET_ID ="s_plugin_asset_id";
    String KEY_AUDIO_PATH = "audio_path";
    String KEY_REQUEST_ID = "requestId";
    String KEY_REQUEST_TYPE ="requestType";
    String KEY_RECIEVE_METADATA = "rec_metadata";
    String KEY_SEND_METADATA ="send_metadata";
    String KEY_PACKAGE_NAME ="package_name";

    String KEY_USER_DOB ="user_dob";
    String KEY_ERROR ="error";
    String KEY_RESULT ="result";
    String KEY_RESPONSE ="response";
    String KEY_REQUEST ="request";
    /**
     * KEY_POST_POINT and POST_POINT hold the same text. Likewise LIKE_POINT, SHARE_POINT,
     * INVITE_POINT and TOTAL_POINT equal their KEY_-prefixed forms near the end, and FAV_POINT
     * equals KEY_FAV_POINT.
     */
    String KEY_POST_POINT ="post_point";
    String POST_POINT ="post_point";
    String LIKE_POINT ="like_point";
    String SHARE_POINT ="share_point";
    String FAV_POINT ="fav_point";
    String INVITE_POINT ="invite_point";
    String TOTAL_POINT ="total_point";
    String KEY_SHARE_TEXT_ID ="share_text_id";
    String KEY_HASHTAG_CLICKED="hashtag_clicked";

    String KEY_GROUP_ID = "group_id";
    String KEY_GROUP_NAME ="group_name";
    String KEY_COUNTRY_CODE ="country_code";
    String CURR_RECORD = "cur_record";
    String IS_RECORD_MUSIC ="isrecord_music";
    String IS_REWARD ="isrewards";
    String IS_RECORD_VOICE = "isrecord_voice";
    String MOBILE_SIGNUP = "mobile_no_signup";
    String ELEMENT_TITLE = "title";
    /**
     * ELEMENT_DESC and KEY_DESCRIPTION both hold "description", so they are interchangeable in
     * lookups.
     */
    String  ELEMENT_DESC ="description";
    String KEY_DESCRIPTION ="description";
    String KEY_USED_COUNT ="used_count";
    String KEY_LIST_2 ="list2";
    String KEY_RECENT_ANIM ="recent_anim";
    String KEY_RECENT_MOOD_ANIM ="recent_mood_anim";
    /**
     * KET_ANIMATION_ID holds the same "animation_id" as KEY_ANIMATION_ID below.
     */
    String KET_ANIMATION_ID ="animation_id";
    String KEY_MUSIC_MOOD_LIST ="music_mood_list";
    String KEY_MUSIC_LANG_LIST ="music_language_list";
    String KEY_VIDEO_LIST = "video_list";
    String KEY_MUSIC_MOOD_TYPE_ID ="music_mood_type_id";
    String KEY_MUSIC_PATH = "music_path";
    /**
     * "thumb_image" is also the value of KEY_THUMB_IMAGE, so a music mood thumbnail and a general
     * thumbnail share one key text.
     */
    String KEY_MUSIC_MOOD_IMG ="thumb_image";
    String KEY_MUSIC_MOOD_TYPE_NAME ="music_mood_type_name";
    /**
     * "mood_type_id" differs from KEY_MUSIC_MOOD_TYPE_ID ("music_mood_type_id"), so the two are
     * not interchangeable.
     */
    String KEY_MUSIC_MOOD_ID ="mood_type_id";
    String KEY_CHAT_ANIM_TYPE_ID ="chat_animation_type_id";
    String KEY_CHAT_MOOD_TYPE_ID ="chat_mood_type_id";
    String KEY_CHAT_MOOD_TYPE_NAME ="chat_mood_type_name";
    String KEY_CHAT_ANIM_TYPE_NAME ="chat_animation_type_name";
    String KEY_CHAT_ANIM_ID ="chat_animation_id";
    String KEY_CHAT_TEXT = "chat_text";
    String KEY_JSON_ANIMATION ="json_animation";
    String KEY_AVATAR_JSON ="AvatarJSON";
    String KEY_AR_VIEW ="ARView";
    String KEY_AR_FROM_FEED ="ar_from_feed";

    String KEY_ACTIVE = "active";
    String KEY_RECORD = "record";

    String KEY_USERID = "userid";
    String KEY_TAG_NAME = "tagname";
    String KEY_PRODUCT_ID = "product_id";
    String KEY_PRODUCT_NAME = "product_name";
    String KEY_VENDOR_ID = "vendor_id";
    String KEY_PHONE_NUMBER = "phonenumber";
    String KEY_PHONE_CODE ="phone_code";
    /**
     * KEY_FRIENDS_STATUS also holds "friend", and KEY_BLOCK_STATUS also holds "block", giving two
     * names for each value.
     */
    String KEY_USER_FREIND_STATUS ="friend";
    String KEY_USER_BLOCK_STATUS ="block";
    String KEY_CURRENT_USER_ID ="curuser_id";
    String KEY_FREINDSHIP_STATUS ="freindship_status";
    String KEY_COMMENT_ID ="comment_id";
    String KEY_COMMENT_TXT ="text";
    String KEY_ANIMATION_ID ="animation_id";
    String KEY_OTP_VALIDATED = "otp_validated";
    String KEY_POST_DATE = "post_date";
    String KEY_POST_COUNT ="post_count";
    String KEY_LAST_COMMENT_UPDATE ="comment_date";
    /**
     * KEY_LASTUPDATE holds the same "last_update".
     */
    String KEY_LAST_UPDATE_POST ="last_update";
    /**
     * KEY_FOLLOWING_COUNT equals KEY_VALUE_FOLLOWING ("following"). KEY_FOLLOWER_COUNT
     * ("followers") differs from KEY_VALUE_FOLLOWER ("follower") by one letter.
     */
    String KEY_FRIENDS_COUNT = "friends";
    String KEY_FOLLOWING_COUNT = "following";
    String KEY_FOLLOWER_COUNT = "followers";
    String KEY_GROUPS_COUNT = "groups";
    /**
     * "is_public" and KEY_ISPUBLIC ("ispublic") are different texts and do not match each other.
     */
    String KEY_IS_PUBLIC = "is_public";
    String KEY_COUNTRY ="country";
    String KEY_CITY ="city";
    String KEY_POST_TITTLE ="post_title";
    String KEY_POST_USERNAME ="post_username";
    String KEY_POST_USER_ID ="post_userid";
    /**
     * "likes_count" differs from KEY_LIKE_COUNT ("like_count") by one letter.
     */
    String KEY_LIKES_COUNT = "likes_count";
    String KEY_INVITE_COUNT ="invite_count";
    String KEY_TO_USER ="to_user";
    String KEY_FROM_USER ="from_user";
    String KEY_ASSETS_COLOR ="assets_color";
    String KEY_ASSETS = "assets";
    String KEY_HOME ="home";
    String KEY_POSITION ="position";
    String KEY_SHARE_TEXT ="share_text";
    String KEY_SHARE_TYPE_NAME ="share_type_name";
    String KEY_SHARE_TYPE_ID ="share_type_id";
    String KEY_SHARE_ELEMENT = "share_element";
    String KEY_COMMENTS_COUNT = "comments_count";
    String KEY_REBOUND_COUNT = "rebound_count";
    String KEY_THUMB_IMAGE = "thumb_image";
    String KEY_THUMB_GIF = "thumb_gif";
    String KEY_TADA_NETWORK ="tada_network";
    String KEY_NON_TADA_FRIENDS ="nontada_friends";
    String KEY_POPULAR_TADA_FRIENDS ="popular_users";

    String KEY_FREIND_REQ_NOTIFICATION ="friend_req_notification";
    String KEY_LIKE_NOTIFICATION ="like_notification";
    String KEY_FAVOURITE_NOTIFICATION ="fav_notification";
    String KEY_COMMENT_NOTIFICATION ="comment_notification";
    String KEY_MESSAGE_NOTIFICATION ="message_notification";
    String KEY_FREIND_POST_REQ_NOTIFICATION ="friend_post_notification";

    String KEY_VALUE_FOLLOWER ="follower";
    String KEY_VALUE_FOLLOWING = "following";
    String KEY_FRIENDS_STATUS ="friend";
    String KEY_BLOCK_STATUS ="block";
    String KEY_FROM_ID= "from_id";
    String KEY_TO_ID= "to_id";
    String KEY_FEED_TYPE= "feed_type";

    String KEY_SEARCH_TYPE= "search_type";
    String KEY_NETWORK_TYPE_ID = "network_type_id";
    String KEY_STATUS = "status";

    /**
     * KEY_TAGS and KEY_TAG differ by one letter, as do KEY_POINT and KEY_POINTS below.
     */
    String KEY_TAGS = "tags";
    String KEY_TAG = "tag";
    String KEY_URL = "url";
    String KEY_IS_FAV = "is_fav";
    String KEY_IS_ENABLE = "is_enable";
    String KEY_IS_EVENT_ENABLE = "is_event_enable";
    String KEY_FAV_POINT = "fav_point";
    String KEY_POINT = "point";
    String KEY_REQUIRED_POINT = "req_point";

    String KEY_SOURCE_NOTIFICATION = "notification";

    String KEY_POINTS = "points";
    String KEY_ISPUBLIC = "ispublic";

    String KEY_SOURCE = "source";

    String KEY_SUBJECT = "subject";
    String KEY_BODY = "body";
    String KEY_ANIMATION_NAME= "animation_name";

    String KEY_BRANCH_URL = "branchUrl";
    String KEY_PLATFORM = "platform";

    String KEY_USER_STATUS= "user_status";

    String KEY_VIDEO_POSTED_BY_ID ="video_posted_by_user_id";

    String KEY_BANNER_IMAGE ="banner_image";
    String KEY_CAMPAIGN_BANNER_IMAGE ="campaign_banner_image";
    String KEY_CAMPAIGN_TAG ="campaign_tag";
    String KEY_CAMPAIGN_CREATE_DATE ="campaign_create_date";
    String KEY_CAMPAIGN_EXP_DATE ="campaign_exp_date";
    String KEY_CAMPAIGN_ID ="campaign_id";
    String KEY_CAMPAIGN_TEXT ="campaign_text";
    String KEY_CAMPAIGN_NAME ="campaign_name";
    String KEY_SOCIAL_MEDIA_NAME ="social_media";
    String KEY_CAMPAIGN_TYPE_ID ="campaign_type_id";

    /**
     * These two hold short codes rather than names. Being strings, they equal "1" and "2" only
     * through equals, never the numbers 1 and 2.
     */
    String KEY_REDEEM_TYPE_ASSET="1";
    String KEY_REDEEM_TYPE_ANIMATION="2";
    String KEY_REDEEM_TYPE_ID="redeem_type_id";
    /**
     * The value "confirm_followers" does not follow the constant's name, so it is the value text
     * that must match.
     */
    String KEY_ALLOW_FREIND_REQ="confirm_followers";

    String KEY_BLOCKED_STATUS="blocked_status";
    String KEY_CAMPAIGN_SHARE_TEXT ="campaign_share_text";
    String KEY_IS_COMMENT ="is_comment";
    String KEY_ABUSE_TYPE_ID ="abuse_type_id ";


    String KEY_AGO_TXT = "ago_txt";
    String KEY_LANGUAGE_NAME = "language_name";
    String KEY_REWARD_ID = "reward_id";
    String KEY_IS_POPULAR = "is_popular";
    String KEY_LASTUPDATE = "last_update";

    String KEY_REWARD_NAME = "reward_name";
    String KEY_REWARD_TEXT = "reward_text";
    String KEY_FULL_NAME = "full_name";
    String KEY_GENDER = "gender";
    String KEY_USER_NAME = "user_name";
    String KEY_USER_GENDER = "user_gender";
    String KEY_IS_SOCIAL_LOGIN = "issocial_login";

    /**
     * "fav" is shorter than KEY_FAV_COUNT ("fav_count"), and neither matches the other.
     */
    String KEY_USER_PROFIEL_FAVOURITE_COUNT = "fav";
    String KEY_TYPE = "type";
    String KEY_PROFILE_PIC_URL = "profile_pic_url";


    String KEY_FILE_PATH_ANDROID = "file_path_android" ;
    String KEY_FILE_PATH_IOS = "file_path_ios";
    String KEY_TEXTURE_PATH = "texture_path";
    String KEY_IS_HLS = "is_hls";

    String KEY_CREATE_DATE = "create_date";
    String KEY_UPDATE_DATE = "update_date";

    String KEY_RECIVER = "receiver";

    String KEY_PASSWORD = "password";
    String KEY_DOB = "dob";

    //Error response
    String USERS_NOT_FOUND = "Users not found";
    /**
     * USERS_NOT_FOUND starts with a capital letter and POST_NOT_FOUND does not. With equals, an
     * incoming message matches only if its case is identical.
     */
    String POST_NOT_FOUND = "post not found";

    String KEY_LIMIT = "limit";

    String KEY_MUSIC_NAME= "music_name";

    String KEY_VIDEO_AUTOPLAY = "video_autoplay";

    //Notification
    String KEY_NOTIFICATION_ID = "notification_id";
    String KEY_NOTIFCATION_SUBSCRIBE_VALUE = "notification_value";

    String KEY_NETWORK_TYPE_NAME= "network_type_name";
    String SOCIAL_NAME="social_name";
    String SOCIAL_NETWORK_NAME="sn_name";

    String KEY_SMS_TIMEOUT = "sms_timeout";
    String KEY_SMS_RECEIVED = "sms_received";
    String KEY_SMS_REQUEST = "sms_request";

    /**
     * The NWK_ values are capitalised display names, some with dots or spaces. FACEBOOK and GOOGLE
     * below are lowercase, so NWK_FACEBOOK.equals(FACEBOOK) is false.
     */
    String NWK_FACEBOOK = "Facebook";
    String NWK_GOOGLE = "Google";
    String NWK_TWITTER = "Twitter";
    String NWK_LINKEDIN = "Linkedin";
    String NWK_EMAIL = "Email";
    String NWK_INSTAGRAM = "Instagram";
    String NWK_MUSICALY = "Musical.ly";
    String NWK_YOUTUBE = "Youtube";
    String NWK_SMS = "SMS";
    String NWK_MESSENGER = "Messenger";
    String NWK_WHATSAPP = "WhatsApp";

    /**
     * These values contain spaces and capitals, so they compare equal only to text written exactly
     * the same way.
     */
    String INVITE_SHARE = "Invite";
    String FACEBOOK = "facebook";
    String GOOGLE = "google";
    String FEED_SHARE = "Feed Share";
    String POST_SHARE = "Post Share";


    /**
     * "userpic" is a separate key from KEY_PROFILE_PICTURE_URL ("profile_picture") and
     * KEY_PROFILE_PIC_URL ("profile_pic_url").
     */
    String KEY_USER_PIC = "userpic";
    String KEY_USER_PIC_ORIGINAL = "userpic_org";
    String KEY_IS_REBOUND = "is_rebound";

    String KEY_ACTION = "action";

    String KEY_USER_LIST = "userslist";

    /**
     * Single uppercase letters; a lowercase "u" or "b" would not equal either constant.
     */
    String KEY_UNBLOCK= "U";
    String KEY_BLOCK= "B";


    /**
     * The point keys below repeat values held earlier by unprefixed constants, for example
     * KEY_LIKE_POINT and LIKE_POINT.
     */
    String KEY_USER_LEVEL = "user_level";
    String KEY_LIKE_POINT = "like_point";
    String KEY_SHARE_POINT = "share_point";
    String KEY_INVITE_POINT = "invite_point";
    String KEY_TOTAL_POINT = "total_point";

    String KEY_FAVOURITE_COUNT = "fav_count";
    /**
     * "is_network" is a separate key from KEY_NETWORK_TYPE_ID and KEY_NETWORK_TYPE_NAME.
     */
    String KEY_IS_NETWORK = "is_network";
}
