// Stand-in for the support-chat SDK: one item of a service answer's list.
package com.freshchat.consumer.sdk.a.l;

public class b {
}
