// Stand-in for the support-chat SDK: reports a loaded message.
package com.freshchat.consumer.sdk.l;

import com.freshchat.consumer.sdk.beans.Message;

class h implements Runnable {
    private final g task;
    private final Message message;

    h(g task, Message message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        task.pD.o(message);
    }
}
