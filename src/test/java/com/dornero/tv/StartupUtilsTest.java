/*
 * Tests how StartupUtils counts changes in a channel list, running under Robolectric.
 * checkChannelMerUpdate compares the list it is given with a cached snapshot, sets the update flag
 * on new channels and items, and then replaces the snapshot. compareChannelList compares two lists
 * that are passed in directly. Each test builds its channels with the channel and list helpers, so
 * a snapshot left by one call is what the next call in the same test is measured against.
 */
package com.dornero.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.util.FileUtils;
import com.dornero.tv.util.StartupUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The channel-list update count shown at start-up and used by the 30-minute refresh. */
@RunWith(RobolectricTestRunner.class)
public class StartupUtilsTest {

    @Before
    public void setUp() {
        // checkChannelMerUpdate finds the cache folder through the running MainActivity.
        MainActivity.sThis = Robolectric.buildActivity(MainActivity.class).get();
    }

    @Test
    public void startupCountsChangesAgainstTheCachedListAndSkipsTimedChannels() {
        // The first call in a test is expected to count nothing, and it leaves this list as the
        // snapshot for the next call.
        assertEquals(0, StartupUtils.checkChannelMerUpdate(list(channel(1, 2, "A", "B"), channel(2, 1, "X"))));

        ChannelInfo gained = channel(1, 2, "A", "B", "C");
        ChannelInfo timed = channel(2, 1, "Y");
        ChannelInfo added = channel(3, 2, "D");
        // The count is 2. Channel 1 gained code C and channel 3 is new, while type-1 channel 2
        // changed X to Y but is not counted.
        assertEquals(2, StartupUtils.checkChannelMerUpdate(list(gained, timed, added)));
        assertTrue(gained.getIsUpdate());
        // Only the item that was added is flagged; item A, present before, stays unflagged.
        assertFalse(gained.getPlaylist().get(0).getIsUpdate());
        assertTrue(gained.getPlaylist().get(2).getIsUpdate());
        assertFalse(timed.getIsUpdate());
        assertTrue(added.getIsUpdate());

        // The snapshot was replaced, so the same list again counts nothing.
        assertEquals(0, StartupUtils.checkChannelMerUpdate(list(channel(1, 2, "A", "B", "C"), channel(3, 2, "D"))));
    }

    @Test
    public void unreadableCacheIsDroppedAndRebuilt() {
        String path = FileUtils.getChannelListCacheFilePath(MainActivity.sThis);
        FileUtils.writeString2File("{not json", path);
        // A snapshot that cannot be parsed gives 0 and its file is deleted, not rewritten. The
        // call after it therefore also gives 0, and only that call leaves the snapshot that the
        // gained B is counted against.
        assertEquals(0, StartupUtils.checkChannelMerUpdate(list(channel(1, 2, "A"))));
        assertFalse(FileUtils.isFileExist(path));
        assertEquals(0, StartupUtils.checkChannelMerUpdate(list(channel(1, 2, "A"))));
        assertEquals(1, StartupUtils.checkChannelMerUpdate(list(channel(1, 2, "A", "B"))));
    }

    @Test
    public void refreshCountsRemovalsWithoutFlaggingThem() {
        ChannelInfo shrunk = channel(1, 1, "A");
        // Dropping B counts as one change, yet the shrunk channel is not flagged. Here a type-1
        // channel's change is counted, unlike in checkChannelMerUpdate above.
        assertEquals(1, StartupUtils.compareChannelList(list(channel(1, 1, "A", "B")), list(shrunk)));
        assertFalse(shrunk.getIsUpdate());
        assertEquals(0, StartupUtils.compareChannelList(list(channel(1, 1, "A")), list(channel(1, 1, "A"))));
    }

    private static List<ChannelInfo> list(ChannelInfo... channels) {
        // Copies into an ArrayList so callers get a resizable list rather than the fixed-size view
        // from Arrays.asList.
        return new ArrayList<ChannelInfo>(Arrays.asList(channels));
    }

    /**
     * Builds a channel named "ch" plus its id, with one PlayInfo per code, in the order given,
     * added to the channel's own playlist.
     */
    private static ChannelInfo channel(int id, int type, String... codes) {
        ChannelInfo ch = new ChannelInfo();
        ch.setId(id);
        ch.setType(type);
        ch.setName("ch" + id);
        for (String code : codes) {
            PlayInfo item = new PlayInfo();
            item.setCommodity_code(code);
            ch.getPlaylist().add(item);
        }
        return ch;
    }
}
