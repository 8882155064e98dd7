/*
 * Drives a VideoView with AlyMediaPlayerFactory over an AliPlayer that posts its states and events
 * to the main looper, so `idle()` follows each step before checking state. The tests cover play,
 * pause, resume, seek, speed and release, the custom headers passed to the engine's config, and
 * the error state on an empty URL.
 */
package xyz.doikki.videoplayer.aly;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static xyz.doikki.videoplayer.player.VideoView.*;

import android.content.Context;

import com.aliyun.player.AliPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class AlyMediaPlayerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private VideoView play(Map<String, String> headers) {
        VideoView v = new VideoView(app);
        v.setPlayerFactory(AlyMediaPlayerFactory.create());
        // The URL is never fetched: this AliPlayer only checks that it is non-empty.
        v.setUrl("http://127.0.0.1/a.m3u8", headers);
        v.start();
        idle();
        return v;
    }

    /**
     * Reads a private field by reflection.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void playsPausesSeeksReleases() {
        VideoView v = play(null);
        assertEquals(STATE_PLAYING, v.getCurrentPlayState());
        assertTrue(v.isPlaying());
        v.pause();
        idle();
        assertEquals(STATE_PAUSED, v.getCurrentPlayState());
        assertFalse(v.isPlaying());
        v.resume();
        idle();
        assertTrue(v.isPlaying());
        v.seekTo(5000);
        idle();
        // The position is expected to come from the CurrentPosition info that `seekTo` posts with
        // 5000.
        assertEquals(5000, v.getCurrentPosition());
        v.setSpeed(1.5f);
        assertEquals(1.5f, v.getSpeed(), 0);
        v.release();
        // `release` changes state without a posted event, so no idle is needed.
        assertEquals(STATE_IDLE, v.getCurrentPlayState());
    }

    @Test
    public void headersNeedUserAgentAndEmptyUrlErrs() throws Exception {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Referer", "r");
        // Without User-Agent no custom headers are expected even though Referer is set; with it,
        // both are sent as "Key:value" in LinkedHashMap insertion order.
        for (String ua : new String[]{null, "ua"}) {
            if (ua != null) h.put("User-Agent", ua);
            Object kernel = field(BaseVideoView.class, play(h), "mMediaPlayer");
            String[] sent = ((AliPlayer) field(AlyMediaPlayer.class, kernel, "mAliPlayer")).getConfig().getCustomHeaders();
            assertArrayEquals(ua == null ? null : new String[]{"Referer:r", "User-Agent:ua"}, sent);
        }
        // The player is built directly with the VideoView as listener; `AliPlayer.prepare` reports
        // an empty URI through a posted onError, so STATE_ERROR is expected after `idle`.
        VideoView v = new VideoView(app);
        AlyMediaPlayer p = AlyMediaPlayerFactory.create().createPlayer(app);
        p.setPlayerEventListener(v);
        p.setDataSource("", null);
        idle();
        assertEquals(STATE_ERROR, v.getCurrentPlayState());
    }
}
