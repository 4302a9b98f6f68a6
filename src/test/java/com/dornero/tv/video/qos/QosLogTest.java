package com.dornero.tv.video.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.auth.PlayerAuthen;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.video.VideoPlayer;
import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import stubserver.StubServer;

/** Job 17, QoS part: VideoPlayLog's records of what played reach the log server that sign-in names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class QosLogTest {

    /** The fields of the records of one log type: GET's log, or POST's QoSData. */
    static List<String[]> records(String type) {
        List<String[]> out = new ArrayList<>();
        List<JSONObject> all = StubServer.requests("/ottLogUpload");
        all.addAll(StubServer.requests("/service/QoSLogUpload"));
        for (JSONObject p : all) {
            String[] f = (p.containsKey("log") ? p.getString("log") : p.getString("QoSData")).split("\\|", -1);
            if (f[1].equals(type)) {
                out.add(f);
            }
        }
        return out;
    }

    @Before
    public void freshBox() { // each case counts its own records and waits for its own play
        StubServer.reset();
        PlayTimeManager.getInstance().resetMChannel();
    }

    @Test
    public void liveStallThenLiveBackFromGuideReachLogServer() {
        MarketShareData.putAddresId(1);
        Intent intent = Host.shopIntent(null);
        Host.slowLine(3000, 3000);
        MainActivity a = (MainActivity) Host.launch(intent);
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null
                && !Host.screen(a).contains("正在加载"), 30000));
        Host.pass(a, 15000); // the stall, then steady play with its speed samples
        for (String key : new String[] {"LEFT", "RIGHT", "UP", "ENTER"}) { // the live channel's previous item
            Host.press(a, Host.keyCode(key));
        }
        assertTrue(Host.waitFor(a, () -> records("5").size() == 2 && records("4").size() == 1
                && records("8").size() == 1 && records("9").size() == 1, 10000));

        // play start (type 5): the live channel, then its item of the past as look-back with its start
        List<String[]> starts = records("5");
        assertEquals("LIVE_SHOP_1", starts.get(0)[5]);
        assertEquals("3", starts.get(0)[31]); // on live
        assertEquals("LIVE_SHOP_1", starts.get(1)[5]);
        assertEquals("2", starts.get(1)[31]); // look-back
        assertTrue(starts.get(1)[33].matches("\\d{14}"));
        // the live play's buffering detail (type 8): the stall, without a look-back span
        String[] buffering = records("8").get(0);
        assertEquals("", buffering[9]);
        Matcher stall = Pattern.compile("\\d+,\\d{14},\\d{14},([1-9]\\d*),2;").matcher(buffering[12]);
        assertTrue(buffering[12], stall.matches());
        // its download-speed detail (type 9): the samples' span and average
        assertTrue(records("9").get(0)[12], records("9").get(0)[12].matches("\\d+,[1-9]\\d*,[1-9]\\d*;"));
        // its summary (type 4): stopped by the user, the stall as first loading, speeds measured
        String[] summary = records("4").get(0);
        assertEquals("LIVE_SHOP_1", summary[5]);
        assertEquals("2", summary[18]);
        assertEquals(stall.group(1), summary[11]);
        assertTrue(Integer.parseInt(summary[14]) > 0);
        assertEquals(PlayerAuthen.getInstance().getMUserId(), summary[3]); // as signed in
    }

    @Test
    public void aFailedPlayIsLoggedAsAnError() {
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(null));
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 30000));
        VideoPlayLog.VideoPlayLogItemInfo info = new VideoPlayLog.VideoPlayLogItemInfo();
        info.itemCode = "QOS_ERR";
        info.playType = 2;
        info.playUrl = "http://media.example/vod/QOS_ERR/none.m3u8"; // not on the server
        Host.pass(a, 3000); // the channel's own play has begun
        VideoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mVideoFragment"), "mPlayer");
        player.play(info);
        assertTrue(Host.waitFor(a, () -> records("4", "QOS_ERR", 5).size() > 0, 10000));
        String[] summary = records("4", "QOS_ERR", 5).get(0);
        assertEquals("1", summary[18]); // an error, with the decoder's code
        assertEquals(String.valueOf(MediaPlayer.MEDIA_ERROR_IO), summary[19]);
    }

    private static void event(VideoPlayLog.VideoPlayLogListener log, int code, int speed, int error) {
        IBesTVMPEventListener.BesTVMediaPlayerEvent e = new IBesTVMPEventListener.BesTVMediaPlayerEvent();
        e.param3 = code;
        e.param5 = error;
        e.param7 = 1000; // bitrate
        e.param8 = speed;
        log.onBesTVMediaPlayerEvent(e);
    }

    private static void play(VideoPlayLog.VideoPlayLogListener log, String code) {
        VideoPlayLog.VideoPlayLogItemInfo info = new VideoPlayLog.VideoPlayLogItemInfo();
        info.itemCode = code;
        info.channelCode = code;
        info.playType = 2;
        info.playUrl = "http://media.tvshop.example/" + code + ".m3u8";
        log.notifyStartPlay(info, info.playUrl, 0);
    }

    private static List<String[]> records(String type, String itemCode, int field) {
        List<String[]> out = records(type);
        out.removeIf(f -> !f[field].equals(itemCode));
        return out;
    }

    /** A play's records as the next play starts: its error code, its seek's buffering then the line's, its speeds. */
    @Test
    public void aPlaysRecordsWhenTheNextOneStarts() {
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(null));
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 30000));
        VideoPlayLog.VideoPlayLogListener log = new VideoPlayLog(a, new VideoPlayer(new SurfaceView(a)),
                QosLogManager.LOG_TYPE_ALL, 1000, 0).mPlayeEvent; // speed sampled each second

        play(log, "QOS_A");
        event(log, 3, 500, 0);
        Host.pass(a, 1000);
        event(log, 3, 700, 0); // a full sampling period
        log.notifySeek();
        event(log, 2, 0, 0);
        Host.pass(a, 1100);
        event(log, 3, 0, 0); // the seek's buffering ends
        event(log, 2, 0, 0);
        Host.pass(a, 1100);
        event(log, 3, 900, 0); // the line's buffering ends; one speed sample left over
        event(log, 9, 0, 5001); // the player fails
        play(log, "QOS_B");
        assertTrue(Host.waitFor(a, () -> records("4", "QOS_A", 5).size() == 1 && records("8", "QOS_A", 6).size() == 1
                && records("9", "QOS_A", 6).size() == 1, 10000));
        String[] summary = records("4", "QOS_A", 5).get(0);
        assertEquals("1", summary[18]);
        assertEquals("5001", summary[19]);
        String buffering = records("8", "QOS_A", 6).get(0)[12];
        assertTrue(buffering, buffering.matches("\\d+,\\d{14},\\d{14},[1-9]\\d*,3;\\d+,\\d{14},\\d{14},[1-9]\\d*,2;"));
        String speeds = records("9", "QOS_A", 6).get(0)[12];
        assertTrue(speeds, speeds.matches("\\d+,1,600;"));

        event(log, 2, 0, 0);
        Host.pass(a, 1100);
        event(log, 3, 0, 0);
        log.notifyPlayFinished(); // the app stops, then plays again
        play(log, "QOS_C");
        assertTrue(Host.waitFor(a, () -> records("5", "QOS_C", 5).size() == 1, 10000));
        Host.pass(a, 1000);
        assertEquals(1, records("8", "QOS_B", 6).size()); // B's buffering is sent once
    }
}
