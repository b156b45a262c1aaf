package com.xiaomi.smack;

import com.xiaomi.smack.packet.g;

/**
 * Stand-in for the push SDK's packet listener: told of each packet the connection handles.
 */
public interface s {
    void a(g packet);
}
