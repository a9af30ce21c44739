// Stand-in for the support-chat SDK's local store: messages by id and agent availability by
// service id, kept in memory.
package com.freshchat.consumer.sdk.c;

import android.content.Context;

import com.freshchat.consumer.sdk.beans.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class g {
    private static final Map<Long, Message> MESSAGES = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> AGENTS = new ConcurrentHashMap<>();

    public g(Context context) {
    }

    public Message B(long messageId) {
        return MESSAGES.get(messageId);
    }

    public static void store(Message message) {
        MESSAGES.put(message.getId(), message);
    }

    public static void setAgentsAvailable(String serviceId, boolean available) {
        AGENTS.put(serviceId, available);
    }

    public static Boolean agentsAvailable(String serviceId) {
        return AGENTS.get(serviceId);
    }
}
