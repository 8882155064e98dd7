/*
 * Adapts the Aliyun AliPlayer to the AbstractPlayer interface: control calls go to one AliPlayer
 * created in the constructor, and its callbacks are translated into calls on mPlayerEventListener.
 * Position and playback state are cached in fields by callbacks and read back by the getters
 * rather than queried from the player. setDataSource registers this object for every callback and
 * starts preparation. release unregisters them and drops the player, after which the null-checked
 * methods do nothing. Errors and completion both end in stop.
 */
package xyz.doikki.videoplayer.aly;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import xyz.doikki.videoplayer.player.AbstractPlayer;

/**
 * 阿里播放器内核
 */
public class AlyMediaPlayer extends AbstractPlayer implements IPlayer.OnErrorListener, IPlayer.OnPreparedListener,
        IPlayer.OnCompletionListener, IPlayer.OnInfoListener, IPlayer.OnLoadingStatusListener,
        IPlayer.OnVideoSizeChangedListener, IPlayer.OnStateChangedListener {

    protected Context mAppContext;
    /**
     * Updated only from CurrentPosition info callbacks, so it lags the player between callbacks.
     */
    private long mCurrentPosition = 0;
    // 当前视频缓冲的进度，0-100
    private int mBufferedPercentage = 0;
    // 当前播放器的精简状态
    private int mPlayerState;
    // 当前缓冲的网络速度
    private long mNetSpeed = 0;
    /**
     * Set to null by release; most methods check it and do nothing afterwards.
     */
    private AliPlayer mAliPlayer;
    /**
     * Kept so that prepareAsync can apply the same source again.
     */
    private UrlSource mMediaSource;
    public AlyMediaPlayer(Context context) {
        // The application context is used so the player does not keep the passed-in context alive.
        mAppContext = context.getApplicationContext();
        mAliPlayer = AliPlayerFactory.createAliPlayer(mAppContext);
    }

    @Override
    public void initPlayer() {
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        // Listeners are registered here rather than in the constructor, so callbacks start only
        // once a source is set.
        mAliPlayer.setOnErrorListener(this);
        mAliPlayer.setOnPreparedListener(this);
        mAliPlayer.setOnCompletionListener(this);
        mAliPlayer.setOnInfoListener(this);
        mAliPlayer.setOnLoadingStatusListener(this);
        mAliPlayer.setOnVideoSizeChangedListener(this);
        mAliPlayer.setOnStateChangedListener(this);
        if (headers != null)
        {
            PlayerConfig config = mAliPlayer.getConfig();
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
            ArrayList<String> listHeader=new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                // Each header becomes one "Key:Value" string; for example, Referer=x gives
                // "Referer:x".
                listHeader.add(entry.getKey()+":"+entry.getValue());
            }
            String[] arrHeader =new String[listHeader.size()];

            // Headers are applied only when a non-empty User-Agent is among them; otherwise all of
            // them are dropped.
            if (!TextUtils.isEmpty(headers.get("User-Agent")))
            {
                config.setCustomHeaders(listHeader.toArray(arrHeader));
                mAliPlayer.setConfig(config);
            }
        }
        mMediaSource = new UrlSource();
        mMediaSource.setUri(path); // 传入播放地址

        mAliPlayer.setDataSource(mMediaSource);
        // Preparation starts at once, and onPrepared reports to the listener when it finishes.
        mAliPlayer.prepare();
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        // no support
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        // start, pause and stop are passed straight through and ignored after release.
        if (mAliPlayer == null) return;
        mAliPlayer.start();
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        if (mAliPlayer == null) return;
        mAliPlayer.pause();
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
        if (mAliPlayer == null) return;
        mAliPlayer.stop();
    }

    /**
     * 准备
     */
    @Override
    public void prepareAsync() {
        if (mAliPlayer == null) return;
        if (mMediaSource == null) return;
        // Sets the stored source again, prepares and starts in one step, so playback begins
        // without a separate start call; nothing happens if no source was ever set.
        mAliPlayer.setDataSource(mMediaSource);
        mAliPlayer.prepare();
        mAliPlayer.start();
    }

    /**
     * 重置播放器
     */
    @Override
    public void reset() {
        if (mAliPlayer != null) {
            // Only stops the player; listeners, the source and cached values are kept.
            mAliPlayer.stop();
        }
    }

    /**
     * 是否正在播放
     */
    @Override
    public boolean isPlaying() {
        if (mAliPlayer == null) return false;
        // mPlayerState comes from onStateChanged, and values 2 and 3 both count as playing.
        return mPlayerState == 2 || mPlayerState == 3;
    }

    /**
     * 调整播放进度
     */
    @Override
    public void seekTo(long time) {
        if (mAliPlayer == null) return;
        mAliPlayer.setMaxAccurateSeekDelta(1000); // 设置最大的误差
        mAliPlayer.seekTo(time,  IPlayer.SeekMode.Accurate);

    }

    /**
     * 释放播放器，释放之后不能再继续使用
     */
    @Override
    public void release() {
        if (mAliPlayer != null) {
            // Listeners are cleared before release so the released player no longer refers to this
            // object.
            mAliPlayer.setOnErrorListener(null);
            mAliPlayer.setOnPreparedListener(null);
            mAliPlayer.setOnCompletionListener(null);
            mAliPlayer.setOnInfoListener(null);
            mAliPlayer.setOnLoadingStatusListener(null);
            mAliPlayer.setOnVideoSizeChangedListener(null);
            mAliPlayer.setOnStateChangedListener(null);
            mAliPlayer.release();
            // After this, the control calls do nothing, while getBufferedPercentage and
            // getTcpSpeed still return their fields.
            mAliPlayer = null;
        }
    }

    /**
     * 获取当前播放的位置
     */
    @Override
    public long getCurrentPosition() {
        if (mAliPlayer == null) return 0;
        // Returns the value cached from the last CurrentPosition callback, not a live query.
        return mCurrentPosition;
    }

    /**
     * 获取视频总时长
     */
    @Override
    public long getDuration() {
        if (mAliPlayer == null) return 0;
        // Unlike position, duration is queried live from the player.
        return mAliPlayer.getDuration();
    }

    /**
     * 获取缓冲百分比
     */
    @Override
    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    /**
     * 设置渲染视频的View,主要用于TextureView
     */
    @Override
    public void setSurface(Surface surface) {
        if (mAliPlayer != null) {
            mAliPlayer.setSurface(surface);
        }
    }

    /**
     * 设置渲染视频的View,主要用于SurfaceView
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        // A null holder passes null on, which detaches the surface.
        if (holder == null) setSurface(null);
        else setSurface(holder.getSurface());
    }

    /**
     * 设置音量
     *
     * @param v1 左声道音量
     * @param v2 右声道音量
     */
    @Override
    public void setVolume(float v1, float v2) {
        if (mAliPlayer != null) {
            // The player takes a single volume, so left and right are averaged: 0.2 and 0.8 give
            // 0.5.
            mAliPlayer.setVolume((v1 + v2) / 2);
        }
    }

    /**
     * 设置是否循环播放
     */
    @Override
    public void setLooping(boolean isLooping) {
        if (mAliPlayer != null) {
            mAliPlayer.setLoop(isLooping);
        }
    }

    /**
     * 设置播放速度
     */
    @Override
    public void setSpeed(float speed) {
        if (mAliPlayer != null) {
            mAliPlayer.setSpeed(speed);
        }
    }

    /**
     * 获取当前播放的速度
     */
    @Override
    public float getSpeed() {
        // Stays 1 when the player has been released.
        float speed = 1f;
        if (mAliPlayer != null) {
           speed= mAliPlayer.getSpeed();
        }
        return speed;
    }

    /**
     * 获取当前缓冲的网络速度
     */
    @Override
    public long getTcpSpeed() {
        return mNetSpeed;
    }

    @Override
    public void setOptions() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Reports the error without its details, then stops the player.
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onError();
        }
        if (mAliPlayer != null) {
            mAliPlayer.stop();
        }
    }

    @Override
    public void onPrepared() {
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onPrepared();
            // Right after onPrepared, also reports that rendering has started, with extra 0.
            mPlayerEventListener.onInfo(MEDIA_INFO_RENDERING_START, 0);
        }
    }

    @Override
    public void onCompletion() {
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onCompletion();
        }
        if (mAliPlayer != null) {
            mAliPlayer.stop();
        }
    }

    /**
     * 获取视频信息回调
     */
    @Override
    public void onInfo(InfoBean extra) {
        if (mPlayerEventListener != null) {
            // Only CurrentPosition changes state; BufferedPosition and other codes are ignored,
            // and nothing is recorded while no listener is set.
            if (extra.getCode() == InfoCode.BufferedPosition) {
                // 缓存进度回调，不处理
            } else if (extra.getCode() == InfoCode.CurrentPosition) {
                mCurrentPosition = extra.getExtraValue();
            }
        }
    }

    @Override
    public void onLoadingBegin() {
        mPlayerEventListener.onInfo(MEDIA_INFO_BUFFERING_START, getBufferedPercentage());
    }

    @Override
    public void onLoadingProgress(int percent, float netSpeed) {
        // Progress updates are reported as repeated buffering-start events; percent and netSpeed
        // are not used.
        mPlayerEventListener.onInfo(MEDIA_INFO_BUFFERING_START, getBufferedPercentage());
    }

    @Override
    public void onLoadingEnd() {
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onInfo(MEDIA_INFO_BUFFERING_END, getBufferedPercentage());
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onStateChanged(int newState) {
        // Cached for isPlaying to read.
        mPlayerState = newState;
    }

}
