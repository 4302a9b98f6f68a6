/*
 * Checks DBUtils' favourites and order reminders against the app's SQLite database. A favourite
 * keeps every field it was given and is gone after cancelling. An order is cancelled only when
 * commodity code, begin time and channel all match. A database left at an older schema still takes
 * orders. An order written while another connection holds a write transaction is not kept. Each
 * test expects to start from an empty database.
 */
package com.dornero.tv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.video.order.VideoOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Favourites and reminders kept in the local database built from assets/sql/market.sql. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    @Test
    public void favouriteIsStoredListedAndCancelled() {
        PlayInfo item = new PlayInfo();
        item.setCommodity_code("C100");
        item.setTitle("Pan");
        item.setImage_url("http://img.example/pan.png");
        item.setPrice(99.5f);
        item.setScreen_format(1);
        // Favourites are stored under the commodity code, and the later lookup and cancel calls
        // pass only that code.
        DBUtils.doFavorite(item);

        assertTrue(DBUtils.isFavorite("C100"));
        assertEquals(1, DBUtils.getFavoriteCount());
        FavoriteInfo stored = DBUtils.getFavoriteList().get(0);
        assertEquals("Pan", stored.getTitle());
        assertEquals("http://img.example/pan.png", stored.getImage_url());
        // A delta of 0 works here because 99.5 is exact in a float, so the stored price must come
        // back unchanged.
        assertEquals(99.5f, stored.getPrice(), 0f);
        assertEquals(1, stored.getScreen_format());

        DBUtils.cancelFavorite("C100");
        assertFalse(DBUtils.isFavorite("C100"));
        // Once the only row is cancelled, the list getter returns null rather than an empty list.
        assertNull(DBUtils.getFavoriteList());
    }

    @Test
    public void orderIsCancelledOnlyWhenCodeTimeAndChannelAllMatch() {
        // The two orders differ only in channel index (3 and 5), so cancelling must compare the
        // channel to remove just one of them.
        DBUtils.doOrder(order(3));
        DBUtils.doOrder(order(5));

        List<VideoOrderInfo> orders = DBUtils.getOrderList();
        assertEquals(2, orders.size());
        assertEquals("Kettle", orders.get(0).getTitle());
        assertEquals(12.5f, orders.get(0).getPrice(), 0f);
        assertEquals(60000L, orders.get(0).getDuration());

        DBUtils.cancelOrder("2016-05-01 20:00:00", "C200", 3); // fields swapped: no match
        assertEquals(2, DBUtils.getOrderList().size());
        // The argument order is commodity code, begin time, then channel index.
        DBUtils.cancelOrder("C200", "2016-05-01 20:00:00", 3);
        orders = DBUtils.getOrderList();
        assertEquals(1, orders.size());
        // The order left is the channel 5 one, so the row that was cancelled is the channel 3 one.
        assertEquals(5, orders.get(0).getChannelIndex());
    }

    @Test
    public void anUpgradedDatabaseKeepsWorking() {
        // This helper opens the app's database name at version 83 and creates only a two-column
        // FavoriteInfos table, with no VideoOrderInfos table, so the app's own helper meets that
        // older schema afterwards.
        SQLiteOpenHelper old = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), DBOpenHelper.DB_NAME, null, 83) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE FavoriteInfos (id INTEGER PRIMARY KEY AUTOINCREMENT, commodity_code TEXT)");
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase().close(); // the app's earlier version left its database
        // The app must still be able to store an order in the database that the version-83 helper
        // left.
        DBUtils.doOrder(order(3));
        assertEquals(1, DBUtils.getOrderList().size());
    }

    @Test
    public void aLockedDatabaseIsKept() {
        DBUtils.doOrder(order(3));
        // A second, independent connection to the same database file.
        SQLiteDatabase other = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DBOpenHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        other.beginTransaction(); // a write through another connection holds the lock
        // The DELETE matches no rows, since ids are never negative, but it still makes the open
        // transaction a writing one.
        other.execSQL("DELETE FROM VideoOrderInfos WHERE id < 0");
        // This call must return without throwing while the other connection holds the lock.
        DBUtils.doOrder(order(5));
        // endTransaction without setTransactionSuccessful rolls the other connection's work back.
        other.endTransaction();
        other.close();
        // Only the order stored before the lock is there, so the write made during the lock was
        // dropped.
        assertEquals(1, DBUtils.getOrderList().size());
    }

    /**
     * Every order built here is identical except for its channel index.
     */
    private static VideoOrderInfo order(int channel) {
        VideoOrderInfo info = new VideoOrderInfo();
        info.setTitle("Kettle");
        info.setCommodity_code("C200");
        info.setBeginTime("2016-05-01 20:00:00");
        info.setChannelIndex(channel);
        info.setPrice(12.5f);
        info.setImgUrl("http://img.example/kettle.png");
        info.setDuration(60000L);
        return info;
    }
}
