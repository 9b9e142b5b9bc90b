/*
 * Holds the build type and the service endpoint strings as static fields; the URL fields are not
 * final, so any code can reassign them at runtime.
 */
package com.brarano.avmessage;

public class BuildConstant {

    public static final BuildType BUILD_TYPE = BuildType.PRODUCTION;
    public static String baseURL = "https://api.service.example:";
    public static String BI_API_HOST = "https://bi.service.example";
    public static String SERVER_INFO_URL = "https://avatar.service.example:5001/serverinfo.php";
    public static String CHAT_BOT_URL    = "https://ai.chatbot.example:5007/conversations/";

    /**
     * BUILD_TYPE above is fixed to PRODUCTION.
     */
    public enum BuildType{
        STAGING,
        PRODUCTION
    }
}
