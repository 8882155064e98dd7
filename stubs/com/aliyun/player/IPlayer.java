// Stand-in for the Aliyun player SDK's player interface (com.aliyun.player, not served): the
// listener interfaces and seek mode its callers use.
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface IPlayer {
    enum SeekMode { Accurate, Inaccurate }

    interface OnErrorListener { void onError(ErrorInfo errorInfo); }

    interface OnPreparedListener { void onPrepared(); }

    interface OnCompletionListener { void onCompletion(); }

    interface OnInfoListener { void onInfo(InfoBean infoBean); }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnVideoSizeChangedListener { void onVideoSizeChanged(int width, int height); }

    interface OnStateChangedListener { void onStateChanged(int newState); }
}
