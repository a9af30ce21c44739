// Stand-in for the support-chat SDK: notes on the main thread that an answer was handed on.
package com.freshchat.consumer.sdk.m;

class s implements Runnable {
    private final r receiver;

    s(r receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.pl.delivered();
    }
}
