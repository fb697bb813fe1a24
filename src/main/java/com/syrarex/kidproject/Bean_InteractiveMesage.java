package com.syrarex.kidproject;

/**
 * One message of the chat list: a text sent from the phone or a recording from the watch. Lists
 * of them sort by nativeTime, oldest first.
 */
public class Bean_InteractiveMesage implements Comparable<Bean_InteractiveMesage> {

    /**
     * File name of a recording; null for a text.
     */
    public String url;
    /**
     * Text typed in this session; null when the text was read from the database.
     */
    public CharSequence message;
    /**
     * Length of a recording in seconds; -1 for a text.
     */
    public int len;
    /**
     * Delivery status shown under a text.
     */
    public String feedback;
    /**
     * Server time of the message.
     */
    public long time;
    /**
     * Text read from the database, with emoji spans.
     */
    public CharSequence readFromDatabase;
    /**
     * Time on this phone; the sort key.
     */
    public long nativeTime;
    /**
     * 1 once a recording has been played.
     */
    public int isRead;
    /**
     * The server's token of the message.
     */
    public String token;

    /**
     * Takes every field in declaration order; a text passes url null and len -1.
     */
    public Bean_InteractiveMesage(String url, CharSequence message, int len, String feedback,
            long time, CharSequence readFromDatabase, long nativeTime, int isRead, String token) {
        this.url = url;
        this.message = message;
        this.len = len;
        this.feedback = feedback;
        this.time = time;
        this.readFromDatabase = readFromDatabase;
        this.nativeTime = nativeTime;
        this.isRead = isRead;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public long getNativeTime() {
        return nativeTime;
    }

    public void setNativeTime(long nativeTime) {
        this.nativeTime = nativeTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Compares rather than subtracting, since a difference of two longs cast to int can overflow
     * or change sign. Equal times give 0, so a stable sort keeps tied messages in list order.
     */
    @Override
    public int compareTo(Bean_InteractiveMesage another) {
        if (nativeTime > another.nativeTime) {
            return 1;
        } else if (nativeTime < another.nativeTime) {
            return -1;
        }
        return 0;
    }
}
