/*
 * Contract for shareable data that supplies its ActionPayload and a Bundle form of itself.
 */
package com.xiaomi.channel.share;

import android.os.Bundle;

public  interface ShareData {

  abstract ActionPayload getActionInfo();

  abstract Bundle toBundle();
}
