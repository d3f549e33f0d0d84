/*
 * Runs MainActivity against a local HTTP server started by StandIn. Tests check the grid's items
 * and cards, the preview intent, tab highlighting and order, pull to refresh, a failed load, the
 * rate dialog, and an empty effect list. The loaded list is read from the activity's private
 * "items" field by reflection. Each load is awaited with StandIn.waitFor on a condition rather
 * than assumed done after a click.
 */
package com.torrevik.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrevik.videostatusmaker.Activity.PreviewActivity;
import com.torrevik.videostatusmaker.api.model.Effect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private MainActivity activity;
    private RecyclerView grid;
    private SwipeRefreshLayout swipe;

    @Before
    public void setUp() throws Exception {
        // The server is up before the activity is built, so the first load gets an answer.
        server = StandIn.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.recycleview);
        swipe = activity.findViewById(R.id.swipeToRefresh);
        // The adapter is set once the first list has arrived, so each test starts from the default
        // tab's data.
        StandIn.waitFor(() -> grid.getAdapter() != null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Effect effect : ReflectionHelpers.<List<Effect>>getField(activity, "items")) {
            names.add(effect.getName());
        }
        return names;
    }

    /**
     * The field is compared by identity, so any new list object counts as a finished load even if
     * its content is equal; the spinner must also have stopped.
     */
    private void loadTab(int tabId) throws Exception {
        Object before = ReflectionHelpers.getField(activity, "items");
        activity.findViewById(tabId).performClick();
        StandIn.waitFor(() -> ReflectionHelpers.getField(activity, "items") != before && !swipe.isRefreshing());
    }

    @Test
    public void browseFillsTheGridAndATapOpensThePreview() throws Exception {
        assertEquals(List.of("Love", "Party", "Sunset"), names());
        // Measuring and laying out at 720×2000 creates the first item view, so findViewByPosition
        // can return it.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        View item = grid.getLayoutManager().findViewByPosition(0);
        // The card takes its background from the effect's color string.
        assertEquals(Color.parseColor("#E91E63"), ((CardView) item.findViewById(R.id.cardview)).getCardBackgroundColor().getDefaultColor());
        assertEquals("Love", ((TextView) item.findViewById(R.id.item_position_view)).getText().toString());
        DynamicHeightImageView thumbnail = item.findViewById(R.id.dynamic_height_image_view);
        // Height follows width times 640/360, e.g. a width of 360 gives a height of 640.
        assertEquals((int) (thumbnail.getMeasuredWidth() * (640f / 360)), thumbnail.getMeasuredHeight());
        // The thumbnail arrives after the item is bound, so the test waits for a drawable.
        StandIn.waitFor(() -> thumbnail.getDrawable() != null);

        item.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the effect's zip and video names as extras.
        assertEquals("love.zip", preview.getStringExtra("zipurl"));
        assertEquals("love.mp4", preview.getStringExtra("videourl"));
    }

    @Test
    public void eachTabHighlightsItselfAndLoadsItsCategoryInItsOrder() throws Exception {
        // The selected tab gets the settextcolor text and the border_drawable_select icon; the
        // other tabs keep border_drawable.
        int selected = activity.getResources().getColor(R.color.settextcolor);
        loadTab(R.id.lv_popular);
        assertEquals(List.of("Party", "Love"), names());
        assertEquals(selected, ((TextView) activity.findViewById(R.id.tv_popular)).getCurrentTextColor());
        assertEquals(R.drawable.border_drawable_select, shadowOf(((ImageView) activity.findViewById(R.id.iv_popular)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.border_drawable, shadowOf(((ImageView) activity.findViewById(R.id.iv_random)).getDrawable()).getCreatedFromResId());

        // Each tab's list has its own content and order.
        loadTab(R.id.lv_letest);
        assertEquals(List.of("Sunset", "Love"), names());
        loadTab(R.id.lv_long);
        assertEquals(List.of("Sunset", "Party"), names());
        loadTab(R.id.lv_random);
        // Only the count is checked for random, not the order.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(selected, ((TextView) activity.findViewById(R.id.tv_random)).getCurrentTextColor());
    }

    @Test
    public void pullToRefreshReloadsTheSelectedTabAndAFailureKeepsTheGrid() throws Exception {
        loadTab(R.id.lv_letest);
        Object before = ReflectionHelpers.getField(activity, "items");
        // Setting refreshing and then calling the layout's private listener acts as a pull without
        // touch events.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        StandIn.waitFor(() -> !swipe.isRefreshing());
        // A new list with the same content shows the refresh reloaded the tab that was selected,
        // not the default.
        assertNotSame(before, ReflectionHelpers.getField(activity, "items"));
        assertEquals(List.of("Sunset", "Love"), names());

        // With the server stopped, loading random fails: the spinner still stops, and the list and
        // grid keep the previous tab's two items.
        server.stop(0);
        activity.findViewById(R.id.lv_random).performClick();
        StandIn.waitFor(() -> !swipe.isRefreshing());
        assertEquals(List.of("Sunset", "Love"), names());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void theRateDialogsYesOpensTheStoreAndNoDismissesIt() {
        activity.findViewById(R.id.iv_rate_as).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is found by its empty tag after the looper has committed it.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        dialog.findViewById(R.id.iv_yes).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.torrevik.videostatusmaker"), shadowOf(activity).getNextStartedActivity().getData());
        // Yes opens the store page and stores false for checkRateas, the same flag the viewer's
        // exit prompt reads.
        assertFalse(activity.getSharedPreferences("Rate_As", Context.MODE_PRIVATE).getBoolean("checkRateas", true));
        dialog.findViewById(R.id.iv_no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyListIsAFailureWhileOneEffectFillsTheGrid() throws Exception {
        // The body is kept in an array so the handler reads the current answer; changing answer[0]
        // changes the next response.
        String[] answer = {"{\"effect_list\":[{\"name\":\"Solo\",\"thumb\":\"s.png\",\"color\":\"#000000\",\"zip\":\"solo.zip\",\"width\":1,\"height\":1,\"ratio\":1}]}"};
        // Port 0 lets the system choose a free loopback port, which StandIn is then pointed at.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        api.start();
        server.stop(0);
        StandIn.proxyTo(api.getAddress().getPort());
        try {
            loadTab(R.id.lv_popular);
            assertEquals(List.of("Solo"), names());

            // An empty effect_list counts as a failed load: a toast appears and the grid keeps
            // Solo.
            answer[0] = "{\"effect_list\":[]}";
            ShadowToast.reset();
            activity.findViewById(R.id.lv_long).performClick();
            StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Can`t load Data ", ShadowToast.getTextOfLatestToast());
            assertEquals(List.of("Solo"), names());
        } finally {
            // The finally stops the extra server even when an assertion fails.
            api.stop(0);
        }
    }
}
