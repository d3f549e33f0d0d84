/*
 * Runnable from the README: it prints the text of each screen it opens by walking the view tree
 * depth-first. Activities are built from the intents the app produces rather than from fixed
 * classes. The server and the storage permission are set up before Start is pressed, so the next
 * screen can load its list.
 */
package com.torrevik.videostatusmaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the stand-in server, opens the app's launcher activity in
 * Robolectric as the launcher does, prints what it shows, presses Start and prints the effect list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static String texts(View view) {
        // A TextView ends the walk, and its text is added in brackets.
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        // The type check sits in the loop condition, so a plain View that is not a TextView adds
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static Activity open(Intent intent) throws Exception {
        // Intents carry only a class name, so the class is loaded by name and checked to be an
        // Activity before Robolectric builds it.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println(activity.getClass().getSimpleName() + " shows:" + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    @Test
    public void start() throws Exception {
        HttpServer server = StandIn.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Activity start = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The grant comes after launch but before the tap, so Start opens the next screen instead
        // of requesting the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start.findViewById(R.id.iv_start).performClick();
        Activity main = open(shadowOf(start).getNextStartedActivity());
        RecyclerView grid = main.findViewById(R.id.recycleview);
        // The list is filled asynchronously from the server, so the looper is idled until it has
        // an adapter.
        StandIn.waitFor(() -> grid.getAdapter() != null);
        // An unmeasured RecyclerView creates no child views, so it is measured and laid out at 720
        // × 4000 to give texts() rows to read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        System.out.println("Its effect list, from the stand-in server:" + texts(grid));
        // The server is stopped only when everything above succeeds.
        server.stop(0);
    }
}
