// Stand-in for the support-chat SDK: reports a failed message load.
package com.freshchat.consumer.sdk.l;

class i implements Runnable {
    private final c.b callback;

    i(c loader, c.b callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.hu();
    }
}
