package com.brarano.avmessage.Utility;

import com.brarano.avmessage.Model.AbuseTypeData;

import java.util.ArrayList;

/**
 * Fixed values shared by the screens: intent extra keys, rules, addresses and folder names.
 */
public class AppConstant {

    /** Extra key: the address WebViewActivity loads. */
    public static final String webViewUrl = "web_view_url";
    /** Extra key: whether the camera screen may go back. */
    public static final String disableBackForCamera = "disable_back_for_camera";

    /** A password must be longer than this. */
    public static final int passwordMinLen = 5;

    public static final String TERMS_CONDITION_URL = "https://www.service.example/terms.html";
    public static final String PRIVACY_POLICY_URL = "https://www.service.example/privacy.html";

    /** The name the chat bot has in chat and people lists. */
    public static final String TADA_BOT_NAME = "TaDa Bot";

    /** Folder of the app's external files where intro videos are kept. */
    public static final String INTRO_VIDEOS_DIR = "intro_videos";

    /** Reasons offered when reporting abuse, once loaded from the server; null until then. */
    public static ArrayList<AbuseTypeData> abuseTypeData = null;

    /** Set when the profile picture changed, so the profile screen reloads it. */
    public static boolean isProfilePicUpdated = false;
}
