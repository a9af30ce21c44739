// Stand-in for the support-chat SDK: whether the SDK was given its app id and key.
package com.freshchat.consumer.sdk.j;

import android.content.Context;

import com.freshchat.consumer.sdk.Freshchat;

public class al {
    public static boolean aS(Context context) {
        return Freshchat.getInstance(context).getConfig() != null;
    }
}
