// Stand-in for the support-chat SDK: base of its loaders, delivering results on the main thread.
package com.freshchat.consumer.sdk.l;

import android.os.Handler;
import android.os.Looper;

public class b {
    private final Handler main = new Handler(Looper.getMainLooper());

    void a(Runnable result) {
        main.post(result);
    }
}
