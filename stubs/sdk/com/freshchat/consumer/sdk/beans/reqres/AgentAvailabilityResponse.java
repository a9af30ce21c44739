// Stand-in for the support-chat SDK: whether agents of a service are available.
package com.freshchat.consumer.sdk.beans.reqres;

public class AgentAvailabilityResponse {
    private final String serviceId;
    private final boolean available;

    public AgentAvailabilityResponse(String serviceId, boolean available) {
        this.serviceId = serviceId;
        this.available = available;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isAvailable() {
        return available;
    }
}
