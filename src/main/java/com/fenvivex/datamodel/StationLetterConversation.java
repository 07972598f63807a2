/*
 * An immutable record of one conversation: the other User, a long count, the last message text and
 * that message's time as a long. The only constructor is private, so no other class can call it
 * directly.
 */
package com.fenvivex.datamodel;

public class StationLetterConversation {
    private final User user;
    private final long count;
    private final String lastMessage;
    private final long lastMessageTime;

   private StationLetterConversation(User user, long count, String lastMessage, long lastMessageTime) {
        this.user = user;
        this.count = count;
        this.lastMessage = lastMessage;
        this.lastMessageTime = lastMessageTime;
    }

    public User getUser() {
        return user;
    }

    public long getCount() {
        return count;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }
}
