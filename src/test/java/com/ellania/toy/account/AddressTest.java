/*
 * Tests the address jobs end to end: listing, deleting by swipe, adding and editing, with the map
 * picker choosing the place. Each test signs in, opens the Mine tab and follows the address row to
 * the list screen, then drives the following screens in order. held() is the server's own list of
 * the user's addresses, so changes made before opening are what the app receives, and the asserts
 * check what the app sent. Waiting, reading and tapping helpers come from ScreenJobTest and
 * JobTest.
 */
package com.ellania.toy.account;

import android.widget.EditText;

import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.ResUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The address jobs, from the address row of the Mine tab.
 */
public class AddressTest extends ScreenJobTest {

    private MainActivity main;

    /**
     * Signs in before building MainActivity, so the Mine tab and the address list load as the
     * signed-in user.
     */
    private ReusingActivity addressList() {
        signIn(USER);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        idle();
        main.findViewById(R.id.address).performClick();
        return next(main);
    }

    /**
     * The live list held by the server, not a copy: adding to it seeds data, reading it checks
     * what was saved.
     */
    private List<JsonObject> held() {
        return server.user(USER).addresses;
    }

    /** The list shows the user's addresses; a swipe deletes one at the server and in the list. */
    @Test
    public void listAndSwipeDelete() {
        // Copies the seeded address with a new id 77, so there are two distinct addresses and one
        // survives the delete.
        JsonObject second = held().get(0).deepCopy();
        second.addProperty("addressId", 77);
        second.addProperty("addressConsignee", "李四");
        held().add(second);
        ReusingActivity list = addressList();
        waitFor(list, "李四");
        assertTrue(shown(list).contains("张丽"));

        // Taps the first delete action in the list, which belongs to the first seeded address.
        assertTrue(tapText(list.findViewById(R.id.recycler_view), "删除") );
        // Confirms the delete dialog; the server is asked only after this.
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(list).contains("张丽");
            }
        });
        // Exactly one address left at the server, and it is the copy, so the right one was
        // deleted.
        assertEquals(1, held().size());
        assertEquals("李四", held().get(0).get("addressConsignee").getAsString());
    }

    /** Add an address; the phone is checked; the map picker offers the places near. */
    @Test
    public void addWithNearbyPlace() {
        ReusingActivity list = addressList();
        waitFor(list, "张丽");
        list.findViewById(R.id.add_addr).performClick();
        ReusingActivity form = next(list);
        ((EditText) form.findViewById(R.id.name_input)).setText("李雷");
        ((EditText) form.findViewById(R.id.phone_input)).setText("1390000");
        form.findViewById(R.id.bth_save).performClick();
        assertEquals(ResUtil.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.phone_input)).setText("13900000009");

        ReusingActivity map = mapPicker(form);
        waitFor(map, "建外SOHO");
        assertTrue(shown(map).contains("国贸大厦"));
        // Choosing a nearby place finishes the picker and fills the form's place.
        tapRow(map, R.id.recommend_list, 0);
        assertTrue(map.isFinishing());
        // Read before saving, so the saved gdTitle can be matched against what the form showed.
        String place = shown(form);
        ((EditText) form.findViewById(R.id.detail_address_input)).setText("8-101");
        form.findViewById(R.id.bth_save).performClick();
        waitFor(list, "李雷");
        // The new address is appended after the seeded one, so it is at index 1.
        JsonObject added = held().get(1);
        assertEquals("13900000009", added.get("consigneePhone").getAsString());
        assertTrue(place.contains(added.get("gdTitle").getAsString()));
        assertEquals("8-101", added.get("addressDetail").getAsString());
    }

    /** Edit an address, choosing its place by a keyword search in the map picker. */
    @Test
    public void editWithKeywordSearch() {
        ReusingActivity list = addressList();
        waitFor(list, "张丽");
        // Tapping a row opens the same form filled with that address, so saving edits it.
        tapRow(list, R.id.recycler_view, 0);
        ReusingActivity form = next(list);
        ReusingActivity map = mapPicker(form);
        waitFor(map, "望京SOHO");
        map.findViewById(R.id.input_view).performClick();
        ((EditText) map.findViewById(R.id.content)).setText("SOHO");
        waitFor(map, "光华路SOHO");
        // The results must hold SOHO places and not the nearby place without that word, so the
        // list shows search results, not the nearby places.
        String found = texts(map.findViewById(R.id.search_list));
        assertTrue(found.contains("建外SOHO") && !found.contains("国贸大厦"));
        tapRow(map, R.id.search_list, 1);
        // The title before saving; the wait below ends only when the server holds a different one.
        String title = held().get(0).get("gdTitle").getAsString();
        form.findViewById(R.id.bth_save).performClick();
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !held().get(0).get("gdTitle").getAsString().equals(title);
            }
        });
        // The list must then show the new title too, not only the server.
        waitFor(list, held().get(0).get("gdTitle").getAsString());
        assertTrue(held().get(0).get("gdTitle").getAsString().contains("SOHO"));
    }
}
