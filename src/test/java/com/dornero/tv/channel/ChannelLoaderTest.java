/*
 * Tests ChannelLoader fetching the channel menu for the stored area from the stub server. load
 * starts the server, stores the area, sets the listener and then starts loading, in that order. It
 * then waits for the first callback. The listener keeps the last result and the name of each
 * callback it heard. One test checks the area-change result: channel order, and the playlist times
 * and states of the live channel. The other expects an unknown area to end in the error callback.
 */
package com.dornero.tv.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.ChannelListNetInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** ChannelLoader's menu request for the stored area, answered by the stub server, reaching the listener. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoaderTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * volatile so that the result written by a callback on another thread is seen by the test
     * thread.
     */
    private volatile ChannelListNetInfo result;

    private final ChannelLoadListener listener = new ChannelLoadListener() {
        public void onChannelLoadFinished(ChannelListNetInfo r) {
            result = r;
            heard.add("create");
        }

        public void onChannelLoadFinishedSchedule(ChannelListNetInfo r) {
            result = r;
            heard.add("schedule");
        }

        public void onChannelLoadFinishedAreaChange(ChannelListNetInfo r) {
            result = r;
            heard.add("area change");
        }

        public void onChannelLoadError() {
            heard.add("error");
        }
    };

    /**
     * The area and the listener are set before load is called, so the request uses this area and
     * no callback is missed. It polls at most 200 times, 50 ms apart, about 10 seconds, and
     * returns "nothing" if no callback came.
     */
    private String load(int area, int loadType) throws InterruptedException {
        StubServer.start();
        MarketShareData.putAddresId(area);
        ChannelLoader.getInstance().setListener(listener);
        ChannelLoader.getInstance().load(loadType);
        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return heard.isEmpty() ? "nothing" : heard.get(0);
    }

    @Test
    public void areaChangeBringsThatAreasChannelsWithPlaylistsAroundNow() throws Exception {
        assertEquals("area change", load(2, ChannelLoader.CHANNEL_LOAD_TYPE_AREA_CHANGE));
        // Now is read after loading, so items are judged against the time at which they are
        // checked.
        long now = System.currentTimeMillis();
        List<Integer> ids = new ArrayList<>();
        for (ChannelInfo c : result.getData()) {
            ids.add(c.getId());
        }
        assertEquals(Arrays.asList(4, 2), ids);

        ChannelInfo live = result.getData().get(0);
        assertEquals(1, live.getType());
        assertEquals("LIVE_SHOP_4", live.getItem_code());
        int running = 0;
        for (int i = 0; i < live.getPlaylist().size(); i++) {
            PlayInfo item = live.getPlaylist().get(i);
            long begin = PlayTimeManager.TIME_FORMAT.parse(item.getBegin_time()).getTime();
            long end = PlayTimeManager.TIME_FORMAT.parse(item.getEnd_time()).getTime();
            // Items must be back to back, each beginning exactly where the one before ended.
            if (i > 0) {
                assertEquals(live.getPlaylist().get(i - 1).getEnd_time(), item.getBegin_time());
            }
            // An item runs on the half-open range [begin, end). An item from 10:00 to 10:30 is not
            // running at 10:30, so exactly one item can match. Past items' states are not checked.
            if (begin <= now && now < end) {
                running++;
                assertEquals(PlayStatus.PLAY_LIVE, item.getStatus());
            } else if (begin > now) {
                assertEquals(PlayStatus.PLAY_ORDER, item.getStatus()); // future items of a type-1 channel: orderable
            }
            assertTrue(item.getPrice() > 0 && item.getCommodity_code().startsWith("C4"));
        }
        assertEquals(1, running);
    }

    @Test
    public void unknownAreaEndsInChannelLoadError() throws Exception {
        // Area 9 with the on-create load type must end in the error callback.
        assertEquals("error", load(9, ChannelLoader.CHANNEL_LOAD_TYPE_ON_CREATE));
    }
}
