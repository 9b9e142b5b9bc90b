package com.brarano.avmessage.SpikaChat.models;

/**
 * One chat message. type: 1 text, 2 bot answer list (messageArray with optional imageUrls and
 * hyperLinks at the same positions), 3 file, 1000 user joined, 1001 user left. status 1 marks the
 * signed-in user's own message. deleted is the deletion time in milliseconds; 0 or -1 means not
 * deleted. created is the message's time in milliseconds, the time it was made here unless the
 * server's time is set.
 */
public class Message {
    public int type;
    public int status;
    public String message;
    public String[] messageArray;
    public String[] imageUrls;
    public String[] hyperLinks;
    public User user;
    public long deleted;
    public long created = System.currentTimeMillis();
}
