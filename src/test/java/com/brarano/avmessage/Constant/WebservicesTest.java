package com.brarano.avmessage.Constant;

import com.brarano.avmessage.BuildConstant;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Runs outside Robolectric, so the application's own start-up (which builds the URLs with the
 * build's server setting) has not touched these statics.
 */
public class WebservicesTest {

    /**
     * JUnit creates a new instance for each test method, so these initializers capture the values
     * as they were before the test ran.
     */
    private final String savedServer = System.getProperty("brarano.server");
    private final String[] savedHosts = {BuildConstant.baseURL, BuildConstant.BI_API_HOST,
            BuildConstant.SERVER_INFO_URL, BuildConstant.CHAT_BOT_URL};

    @After
    public void restore() {
        // The property is cleared rather than set to null, since System.setProperty throws on a
        // null value.
        if (savedServer == null) {
            System.clearProperty("brarano.server");
        } else {
            System.setProperty("brarano.server", savedServer);
        }
        BuildConstant.baseURL = savedHosts[0];
        BuildConstant.BI_API_HOST = savedHosts[1];
        BuildConstant.SERVER_INFO_URL = savedHosts[2];
        BuildConstant.CHAT_BOT_URL = savedHosts[3];
    }

    @Test
    public void serverSettingReplacesEveryHostAndKeepsThePaths() {
        System.clearProperty("brarano.server");
        // The constructor is called only for its effect on the static URL fields.
        new Webservices();
        assertEquals("https://api.service.example:5000/api/video_feed", Webservices.VIDEO_FEED_POST_REQUEST_URL);
        assertEquals("https://avatar.service.example:5001/avatar/face", Webservices.GET_AVATAR_FACE);
        assertEquals("https://bi.service.example/bi/leader_board", Webservices.GET_LEADER_BOARD_DETAIL_URL);
        assertEquals("https://ai.chatbot.example:5007/conversations/", BuildConstant.CHAT_BOT_URL);

        // The server value ends in a slash, yet each expected URL has a single slash before its
        // path.
        System.setProperty("brarano.server", "http://localhost:8765/");
        new Webservices();
        assertEquals("http://localhost:8765/api/video_feed", Webservices.VIDEO_FEED_POST_REQUEST_URL);
        assertEquals("http://localhost:8765/api/user_online", Webservices.IS_USER_ONLINE);
        assertEquals("http://localhost:8765/static/app_logo.png", Webservices.APP_LOGO_URL);
        assertEquals("http://localhost:8765/avatar/face", Webservices.GET_AVATAR_FACE);
        assertEquals("http://localhost:8765/bi/leader_board", Webservices.GET_LEADER_BOARD_DETAIL_URL);
        assertEquals("http://localhost:8765/serverinfo.php", BuildConstant.SERVER_INFO_URL);
        assertEquals("http://localhost:8765/conversations/", BuildConstant.CHAT_BOT_URL);
    }
}
