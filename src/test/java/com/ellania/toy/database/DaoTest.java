/*
 * Saves a FeedObject with nested toy, image and banner lists, and three NotifyInfo rows, through
 * Dao. It then closes the database helper, runs Dao.init again, and reads everything back. The
 * reads check that the list fields round-trip through their typeserializers classes, that a second
 * save with an existing ct replaces the row, and that delete and clear remove rows. Order matters:
 * the tables are cleared first, the saves come before the reopen, and every query after it.
 */
package com.ellania.toy.database;

import com.ellania.toy.application.App;
import com.ellania.toy.model.BannerData;
import com.ellania.toy.model.FeedObject;
import com.ellania.toy.model.NotifyInfo;
import com.ellania.toy.model.Toy;
import com.ellania.toy.typeserializers.BannerDataList;
import com.ellania.toy.typeserializers.StringList;
import com.ellania.toy.typeserializers.ToyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home-feed cache and the message table are saved through Dao and read back
 * after the database has been closed and opened again, as on the next start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void feedCacheAndMessagesSurviveReopen() {
        App app = App.get(); // App.onCreate has run Dao.init
        // Dao's database outlives one test's app in this JVM, so start from empty tables
        Dao.clear(FeedObject.class);
        Dao.clear(NotifyInfo.class);

        // The feed's list fields use ToyList, StringList and BannerDataList, whose items must come
        // back after the reopen.
        FeedObject feed = new FeedObject();
        feed.name = "hot";
        feed.hpmt = 3;
        feed.isSetBabyAge = true;
        feed.toyList = new ToyList();
        Toy toy = new Toy();
        toy.toyId = 101;
        toy.toyName = "积木桌";
        toy.rentMoney = 10000;
        feed.toyList.add(toy);
        feed.images = new StringList();
        feed.images.addAll(Arrays.asList("a.jpg", "b.jpg"));
        feed.banner = new BannerDataList();
        BannerData banner = new BannerData();
        banner.bannerId = 7;
        banner.bannerTitle = "新品";
        feed.banner.add(banner);
        assertTrue(Dao.save(Arrays.asList(feed)));

        // first and again share ct 1000 and title and differ only in content, so which content
        // survives shows whether a save replaces or adds.
        NotifyInfo first = new NotifyInfo();
        first.ct = 1000L;
        first.title = "到货";
        first.content = "old";
        NotifyInfo again = new NotifyInfo();
        again.ct = 1000L;
        again.title = "到货";
        again.content = "new";
        // other has its own ct and isRead set, so a true boolean and a lookup by ct are checked
        // too.
        NotifyInfo other = new NotifyInfo();
        other.ct = 2000L;
        other.title = "优惠券";
        other.isRead = true;
        assertTrue(Dao.save(first));
        assertTrue(Dao.save(again));
        assertTrue(Dao.save(other));

        // the next start: the database file is opened again
        OpenHelper.get(app).close();
        // Re-running init after closing the helper makes the reads below go to the reopened
        // database.
        Dao.init(app);

        List<FeedObject> feeds = Dao.findAll(FeedObject.class);
        assertEquals(1, feeds.size());
        FeedObject read = feeds.get(0);
        assertEquals("hot", read.name);
        assertEquals(3, read.hpmt);
        assertTrue(read.isSetBabyAge);
        assertEquals(101, read.toyList.get(0).toyId);
        assertEquals("积木桌", read.toyList.get(0).toyName);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), read.images);
        assertEquals("新品", read.banner.get(0).bannerTitle);

        List<NotifyInfo> messages = Dao.findAll(NotifyInfo.class, "title", "到货");
        assertEquals(1, messages.size()); // ct is the key: the second save replaced the first
        assertEquals("new", messages.get(0).content);
        // Neither save with ct 1000 set isRead, so the replacing row keeps it false.
        assertFalse(messages.get(0).isRead);
        // find takes the column value as a string, here the ct 2000.
        NotifyInfo read2 = Dao.find(NotifyInfo.class, "ct", "2000");
        assertTrue(read2.isRead);

        Dao.delete(read2);
        assertEquals(1, Dao.findAll(NotifyInfo.class).size());
        // Clearing with the app empties more than the message table: the feed table also reads 0.
        Dao.clear(app);
        assertEquals(0, Dao.findAll(FeedObject.class).size());
    }
}
