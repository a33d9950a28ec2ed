/*
 * Pins down, under Robolectric, framework behaviour the app relies on: the object database's save,
 * query and delete, annotation-driven view injection with click binding through superclasses, the
 * chat codec's frame layout and split-frame decoding, the activity registry's lookup and
 * finishing, and a page's background-load report. The database handle outlives a test, so
 * noAdverts empties the Advertisement table before and after each one. The codec tests reach the
 * protected encode and decode through small subclasses.
 */
package com.evdetra.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdetra.project.engine.model.Advertisement;
import com.evdetra.project.fragment.BaseNewFragment;
import com.zenronix.core.FinalActivity;
import com.zenronix.core.FinalDb;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.tim.codec.ProtobufDecoder;
import com.zenronix.tim.codec.ProtobufEncoder;
import com.zenronix.tim.common.LittleAndBigEndian;
import com.zenronix.tim.message.TimChatMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Rules of the maker's framework (com.zenronix.core, com.zenronix.tim), of AppManager and of the
 *  pages' BaseNewFragment that the jobs rest on and that no job test exercises. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    /** The database handle outlives a test: no advert is left for the guide screen of another. */
    @Before
    @After
    public void noAdverts() {
        // Each row found is deleted one by one, so the table is empty even after an earlier test
        // failed midway.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        for (Advertisement a : db.findAll(Advertisement.class)) {
            db.delete(a);
        }
    }

    @Test
    public void finalDbFiltersOrdersAndDeletesById() {
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        // Three adverts are saved out of display order; a2 and a3 have loadAd 1, a1 has 0.
        db.save(ad("a2", "2", "1"));
        db.save(ad("a1", "1", "0"));
        db.save(ad("a3", "3", "1"));
        // GuideActivity shows the adverts in displayOrderId order.
        List<Advertisement> all = db.findAll(Advertisement.class, "displayOrderId ASC");
        assertEquals("a1", all.get(0).getId());
        assertEquals("a3", all.get(2).getId());
        // The where clause keeps a2 and a3 only; descending order puts a3 (order 3) before a2
        // (order 2).
        List<Advertisement> loaded = db.findAllByWhere(Advertisement.class, "loadAd = '1'", "displayOrderId DESC");
        assertEquals(2, loaded.size());
        assertEquals("a3", loaded.get(0).getId());
        // Saving an existing id replaces the row; delete goes by id.
        db.save(ad("a2", "9", "1"));
        db.delete(ad("a3", null, null));
        assertEquals("9", db.findById("a2", Advertisement.class).getDisplayOrderId());
        assertNull(db.findById("a3", Advertisement.class));
        // After the replace and the delete, a1 and a2 remain, so the count is two.
        assertEquals(2, db.findAll(Advertisement.class).size());
    }

    /**
     * Builds an advert with only the id, display order and load flag set; a null order or flag
     * leaves that field null.
     */
    private static Advertisement ad(String id, String order, String load) {
        Advertisement a = new Advertisement();
        a.setId(id);
        a.setDisplayOrderId(order);
        a.setLoadAd(load);
        return a;
    }

    /**
     * Holds the click counter and the handler, so injecting a subclass must find both up the class
     * chain.
     */
    static class Base {
        int taps;
        @ViewInject(id = 11, click = "tap")
        View inherited;

        void tap(View v) {
            // Adding the view id makes the total name the views that fired: 11 + 12 = 23 for one
            // click on each.
            taps += v.getId();
        }
    }

    /**
     * Covers the remaining cases: a field of its own, a click name with no method, and an id
     * missing from the layout.
     */
    static class Screen extends Base {
        @ViewInject(id = 12, click = "tap")
        View own;
        @ViewInject(id = 13, click = "noSuchMethod")
        View unbound;
        @ViewInject(id = 14)
        View absent;
    }

    @Test
    public void viewInjectFillsFieldsAndJoinsClicksUpTheClassChain() {
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        // Only ids 11 to 13 are added; 14 is left out so the absent field has nothing to bind.
        for (int id = 11; id <= 13; id++) {
            View v = new View(RuntimeEnvironment.getApplication());
            v.setId(id);
            root.addView(v);
        }
        Screen s = new Screen();
        FinalActivity.injectViews(s, root);
        assertSame(root.findViewById(11), s.inherited);
        assertNull(s.absent);
        s.inherited.performClick();
        s.own.performClick();
        assertEquals(11 + 12, s.taps);
        // A click method that does not exist leaves the view without a listener (no crash).
        assertFalse(s.unbound.hasOnClickListeners());
    }

    @Test
    public void timFrameIsTypeAndBigEndianTotalLengthAndSurvivesSplitting() throws Exception {
        // Big-endian puts the most significant byte first: 0x01020304 gives bytes 1, 2, 3, 4 and
        // back; byteToInt reads the byte unsigned, so (byte) 200, held as -56, yields 200.
        assertArrayEquals(new byte[] {0x01, 0x02, 0x03, 0x04}, LittleAndBigEndian.toBigEndian(0x01020304));
        assertEquals(0x01020304, LittleAndBigEndian.getBigEndianInt(new byte[] {1, 2, 3, 4}));
        assertEquals(200, LittleAndBigEndian.byteToInt((byte) 200));

        TimChatMessage sent = new TimChatMessage();
        sent.setFrom("1001");
        sent.setGroup("g1");
        sent.setOpe(1);
        sent.setMsgId("m1");
        sent.setContent("5L2g5aW9");
        sent.setMsgType(2);
        // encode is protected, so an anonymous subclass exposes it through run; the channel
        // context and channel are passed as null.
        ChannelBuffer frame = (ChannelBuffer) new ProtobufEncoder() {
            Object run() throws Exception {
                return encode(null, null, sent);
            }
        }.run();
        byte[] bytes = new byte[frame.readableBytes()];
        frame.getBytes(0, bytes);
        // The first byte is the message type, 2 here, and the next four hold the big-endian length
        // of the whole frame, header included.
        assertEquals(2, bytes[0]);
        assertEquals(bytes.length, LittleAndBigEndian.getBigEndianInt(new byte[] {bytes[1], bytes[2], bytes[3], bytes[4]}));

        // The decoder waits for the rest of a frame that arrives in two parts.
        Decoder decoder = new Decoder();
        ChannelBuffer in = ChannelBuffers.dynamicBuffer();
        // Nine bytes hold the header but not the whole body, so decode returns null and must keep
        // the bytes for the next call.
        in.writeBytes(bytes, 0, 9);
        assertNull(decoder.run(in));
        in.writeBytes(bytes, 9, bytes.length - 9);
        TimChatMessage got = (TimChatMessage) decoder.run(in);
        assertEquals("m1", got.getMsgId());
        assertEquals("g1", got.getGroup());
        assertEquals("5L2g5aW9", got.getContent());
        assertEquals(2, got.getHeaderType());
        // The complete frame is consumed fully, leaving nothing readable.
        assertEquals(0, in.readableBytes());
        // A length shorter than the header drops what was received.
        in.writeBytes(new byte[] {2, 0, 0, 0, 3, 9, 9});
        assertNull(decoder.run(in));
        assertEquals(0, in.readableBytes());
    }

    /**
     * Exposes the protected decode; the same instance is reused across the calls of one test.
     */
    static class Decoder extends ProtobufDecoder {
        Object run(ChannelBuffer in) throws Exception {
            return decode(null, null, in);
        }
    }

    @Test
    public void appManagerFindsTheLatestOfAClassAndFinishesAll() {
        // The registry is a process-wide singleton, so it is emptied first.
        AppManager m = AppManager.getAppManager();
        m.finishAllActivity();
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        Activity b = Robolectric.buildActivity(Activity.class).create().get();
        m.addActivity(a);
        m.addActivity(b);
        // A second add of a does not make it the latest: getActivity still returns b.
        m.addActivity(a);
        assertSame(b, AppManager.getActivity(Activity.class));
        m.finishActivity(b);
        assertTrue(b.isFinishing());
        // Finishing b removes it, so a is the only one left to find.
        assertSame(a, AppManager.getActivity(Activity.class));
        m.finishAllActivity();
        assertTrue(a.isFinishing());
        assertNull(AppManager.getActivity(Activity.class));
    }

    /** A page that loads its data in the background without the base class's hook. */
    public static class LoadingPage extends BaseNewFragment {
        /**
         * Set from the main-thread callback and read by the test's polling loop.
         */
        boolean told;

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(inflater.getContext());
        }

        /**
         * The background work does nothing, so the load ends at once and only the report back is
         * under test.
         */
        @Override
        protected void initDataFromThread() {
        }

        @Override
        protected void threadDataInited() {
            told = true;
        }
    }

    @Test
    public void aPagesOwnBackgroundLoadIsReportedOnTheMainThread() throws Exception {
        LoadingPage page = new LoadingPage();
        // Reporting the page as visible is what starts the base class's background load here.
        page.onVisibleToUserChanged(true, false);
        // Polls up to 100 times, 20 ms apart, about two seconds: the load runs on another thread
        // and its report is posted to the main looper, which Robolectric only runs when idled.
        for (int i = 0; i < 100 && !page.told; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.told);
    }
}
