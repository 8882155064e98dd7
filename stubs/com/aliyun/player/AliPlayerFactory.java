// Stand-in for the Aliyun player SDK's factory (com.aliyun.player, not served): hands out the
// stand-in engine below.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
