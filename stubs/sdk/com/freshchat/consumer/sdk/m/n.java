// Stand-in for the support-chat SDK: keeps the newest service answer and notes when it was
// handed on on its main-thread handler.
package com.freshchat.consumer.sdk.m;

import android.os.Handler;
import android.os.Looper;

import com.freshchat.consumer.sdk.service.b_2;

import java.util.List;

public class n {
    final Handler ra = new Handler(Looper.getMainLooper());
    private b_2<List<com.freshchat.consumer.sdk.a.l.b>> latest;
    private int delivered;

    static void access$3400(n owner, b_2<List<com.freshchat.consumer.sdk.a.l.b>> response) {
        owner.latest = response;
    }

    void delivered() {
        delivered++;
    }

    public b_2<List<com.freshchat.consumer.sdk.a.l.b>> getLatest() {
        return latest;
    }

    public int getDelivered() {
        return delivered;
    }
}
