// Stand-in for the support-chat SDK (not served; a sign-in/support service): keeps the config
// and user it is given and records that the FAQs were asked for. No chat screen of its own.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

public class Freshchat {
    private static Freshchat instance;
    private static int faqRequests;
    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatConfig getConfig() {
        return config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    /** Refused until init has been given a config. */
    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("init must be called before setUser");
        }
        this.user = user;
    }

    /**
     * Only counts the request; the SDK itself opens its FAQ screen.
     */
    public static void showFAQs(Context context) {
        faqRequests++;
    }

    public static int getFaqRequests() {
        return faqRequests;
    }
}
