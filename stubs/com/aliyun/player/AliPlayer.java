// Stand-in for the Aliyun player SDK's engine (com.aliyun.player, not served): an engine is not
// rebuilt, it decodes and renders nothing. It keeps what it is given and reports states and events
// to its listeners in call order, posted to the main thread as an engine does.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    static final int PREPARED = 2, STARTED = 3, PAUSED = 4, STOPPED = 5, ERROR = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnErrorListener onError;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;
    private OnLoadingStatusListener onLoadingStatus;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnStateChangedListener onStateChanged;
    private PlayerConfig config = new PlayerConfig();
    private UrlSource source;
    private Surface surface;
    private boolean loop;
    private float speed = 1f, volume = 1f;
    private int maxAccurateSeekDelta;
    private int state;

    public void setOnErrorListener(OnErrorListener l) { onError = l; }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }

    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }

    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }

    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { onLoadingStatus = l; }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }

    public void setOnStateChangedListener(OnStateChangedListener l) { onStateChanged = l; }

    public PlayerConfig getConfig() { return config; }

    public void setConfig(PlayerConfig config) { this.config = config; }

    public void setDataSource(UrlSource source) { this.source = source; }

    public void prepare() {
        if (source == null || TextUtils.isEmpty(source.getUri())) {
            setState(ERROR);
            handler.post(() -> { if (onError != null) onError.onError(new ErrorInfo()); });
            return;
        }
        setState(PREPARED);
        handler.post(() -> { if (onPrepared != null) onPrepared.onPrepared(); });
    }

    public void start() {
        if (state == PREPARED || state == PAUSED || state == STARTED) setState(STARTED);
    }

    public void pause() {
        if (state == STARTED) setState(PAUSED);
    }

    public void stop() {
        if (state != ERROR) setState(STOPPED);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        surface = null;
        state = 0;
    }

    public void setMaxAccurateSeekDelta(int delta) { maxAccurateSeekDelta = delta; }

    public void seekTo(long time, SeekMode mode) {
        // Ignores the mode and only posts a CurrentPosition info with the requested time; the SDK
        // player seeks in the media and reports positions as playback goes.
        handler.post(() -> { if (onInfo != null) onInfo.onInfo(new InfoBean(InfoCode.CurrentPosition, time)); });
    }

    /**
     * Always 0 in this stub; the SDK player reports the media's length once prepared.
     */
    public long getDuration() { return 0; }

    public void setSurface(Surface surface) { this.surface = surface; }

    public void setVolume(float volume) { this.volume = volume; }

    public void setLoop(boolean loop) { this.loop = loop; }

    public void setSpeed(float speed) { this.speed = speed; }

    public float getSpeed() { return speed; }

    private void setState(int newState) {
        state = newState;
        handler.post(() -> { if (onStateChanged != null) onStateChanged.onStateChanged(newState); });
    }
}
