package com.lanrira.popthecondom;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints what the menu shows once the
 * splash has passed. Run: mvn -q test -Dtest=Launcher, with -Dtop_count=N for a device that
 * already holds a best score of N.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        String top = System.getProperty("top_count");
        if (top != null)
            Host.prefs("game").edit().putInt("top_count", Integer.parseInt(top)).commit();
        Activity menu = Host.launch().get();
        Thread.sleep(3500);
        Host.idle();
        System.out.println(menu.getString(R.string.app_name));
        for (int id : new int[]{R.id.btPlay, R.id.btNight, R.id.btShare})
            System.out.println("[" + ((Button) menu.findViewById(id)).getText() + "]");
        System.out.println("Best: " + ((TextView) menu.findViewById(R.id.lblTop)).getText());
    }
}
