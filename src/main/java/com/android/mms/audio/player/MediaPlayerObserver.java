package com.android.mms.audio.player;

import java.util.Observer;

/**
 * Watches an XMAudioPlayer; each update carries a PlayerStatus.
 */
public interface MediaPlayerObserver extends Observer {
}
