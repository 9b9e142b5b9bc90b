package com.brarano.avmessage.SpikaChat.utils;

import com.brarano.avmessage.Constant.Webservices;

/**
 * Addresses of the chat server. Api and Socket are filled in when constructed (at app start),
 * from the API host, after the "brarano.server" setting has been applied.
 */
public class Const {

    public static class Api {
        public static String BASE_URL;

        public Api() {
            Webservices.useServerSetting();
            BASE_URL = Webservices.apiHost() + "/spika/v1/";
        }
    }

    public static class Socket {
        public static String SOCKET_URL;

        public Socket() {
            Webservices.useServerSetting();
            SOCKET_URL = Webservices.apiHost() + "/spika";
        }
    }
}
