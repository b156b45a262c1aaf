/*
 * Sends a stored Intent as a broadcast through the owning ShareSender's mContext each time it
 * runs, on whichever thread runs it.
 */
package com.xiaomi.channel.share;

import android.content.Intent;

class BroadcastRunnable implements Runnable {
  final ShareSender owner;
  private final Intent intent;

  BroadcastRunnable(ShareSender source, Intent intent) {
    this.owner = source;
    this.intent = intent;
  }
  
  @Override
  public void run() {
    owner.mContext.sendBroadcast(this.intent);
  }
}
