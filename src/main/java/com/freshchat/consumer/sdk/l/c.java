package com.freshchat.consumer.sdk.l;

import android.content.Context;

import com.freshchat.consumer.sdk.beans.Message;
import com.freshchat.consumer.sdk.beans.reqres.AgentAvailabilityResponse;
import com.freshchat.consumer.sdk.j.al;
import com.freshchat.consumer.sdk.j.be;
import com.freshchat.consumer.sdk.j.w;

import java.lang.ref.WeakReference;

/**
 * Handle core logic of loading messages
 */
public class c extends com.freshchat.consumer.sdk.l.b {

  /**
   * Reports failure by handing an i wrapping the callback to the inherited a(...); a null callback
   * is dropped silently.
   */
  private void a(b callback) {
    if (callback == null) {
      return;
    }
    a(new i(this, callback));
  }

  // Gives g access to the private overload above.
  static void access$3300(c loader, b callback) {
    loader.a(callback);
  }

  /**
   * Loads message for given message id.
   *
   * @param messageId id of message to load
   */
  public void a(Context context, long messageId, b callback) {
    if (callback == null) {
      return;
    }
    // Zero or negative ids are not looked up; the callback gets the failure path at once.
    if (messageId <= 0) {
      a(callback);
      return;
    }
    // Held weakly so the queued task does not keep the Context alive; g treats a cleared reference
    // as failure.
    WeakReference<Context> contextRef = new WeakReference<>(context);
    be.eC().gx().execute(new g(this, contextRef, callback, messageId));
  }

  /**
   * Checks agent availability for the given service id.
   */
  public void a(Context context, String serviceId, a callback) {
    // A null callback throws here, since this overload does not check it.
    if (!w.ay(context) || serviceId == null || !al.aS(context)) {
      callback.hU();
      return;
    }
    be.eC().gZ().execute(new d(this, context, serviceId, callback));
  }

  public interface a {
    void a(AgentAvailabilityResponse response);

    void hU();
  }

  public interface b {
    void hu();

    void o(Message message);
  }
}
