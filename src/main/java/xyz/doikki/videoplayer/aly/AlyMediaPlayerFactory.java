/*
 * Factory through which the player framework creates AlyMediaPlayer instances; create returns a
 * new factory, and each createPlayer call returns a new player.
 */
package xyz.doikki.videoplayer.aly;

import android.content.Context;

import xyz.doikki.videoplayer.player.PlayerFactory;

/**
 * 阿里播放器内核工厂类，用来创建阿里播放器
 */
public class AlyMediaPlayerFactory extends PlayerFactory<AlyMediaPlayer> {

    public static AlyMediaPlayerFactory create() {
        return new AlyMediaPlayerFactory();
    }

    @Override
    public AlyMediaPlayer createPlayer(Context context) {
        return new AlyMediaPlayer(context);
    }

}
