// Stand-in for the support-chat SDK: a receiver of service answers.
package com.freshchat.consumer.sdk.service;

public interface c_2<T> {
    void b(b_2<T> response);
}
