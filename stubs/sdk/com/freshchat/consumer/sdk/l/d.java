// Stand-in for the support-chat SDK: answers whether a service's agents are available, from the
// services marked available in the stand-in's store.
package com.freshchat.consumer.sdk.l;

import android.content.Context;

import com.freshchat.consumer.sdk.beans.reqres.AgentAvailabilityResponse;
import com.freshchat.consumer.sdk.c.g;

class d implements Runnable {
    private final c loader;
    private final String serviceId;
    private final c.a callback;

    d(c loader, Context context, String serviceId, c.a callback) {
        this.loader = loader;
        this.serviceId = serviceId;
        this.callback = callback;
    }

    @Override
    public void run() {
        final Boolean available = g.agentsAvailable(serviceId);
        loader.a(() -> {
            if (available == null) {
                callback.hU();
            } else {
                callback.a(new AgentAvailabilityResponse(serviceId, available));
            }
        });
    }
}
