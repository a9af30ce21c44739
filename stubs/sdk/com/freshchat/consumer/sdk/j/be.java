// Stand-in for the support-chat SDK: its background executors.
package com.freshchat.consumer.sdk.j;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class be {
    private static final be INSTANCE = new be();
    private final Executor messages = Executors.newSingleThreadExecutor();
    private final Executor network = Executors.newSingleThreadExecutor();

    public static be eC() {
        return INSTANCE;
    }

    public Executor gx() {
        return messages;
    }

    public Executor gZ() {
        return network;
    }
}
