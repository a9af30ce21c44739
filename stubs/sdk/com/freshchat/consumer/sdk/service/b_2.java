// Stand-in for the support-chat SDK: a service answer carrying its data.
package com.freshchat.consumer.sdk.service;

public class b_2<T> {
    private final T data;

    public b_2(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
