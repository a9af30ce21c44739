/*
 * Background task, queued by c, that reads one message by id through a store opened on the weakly
 * held context. It hands an h holding that message to the loader, or falls back to c's
 * callback-only path.
 */
package com.freshchat.consumer.sdk.l;

import android.content.Context;

import com.freshchat.consumer.sdk.beans.Message;

import java.lang.ref.WeakReference;

class g implements Runnable {
  final c pz;
  final WeakReference<Context> pC;
  final c.b pD;
  final long fk;

  g(c loader, WeakReference<Context> contextRef, c.b callback, long messageId) {
    this.pz = loader;
    this.pC = contextRef;
    this.pD = callback;
    this.fk = messageId;
  }

  @Override
  public void run() {
    Context context = pC.get();
    // The context may be collected while the task waits in the queue; nothing is read then.
    if (context == null) {
      c.access$3300(pz, pD);
      return;
    }
    Message message = new com.freshchat.consumer.sdk.c.g(context).B(fk);
    if (message == null) {
      c.access$3300(pz, pD);
      return;
    }
    pz.a(new h(this, message));
  }
}
