package com.lanrira.popthecondom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void launcherShowsStoredBestScore() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE)
                .edit().putInt("top_count", 17).commit();
        Activity menu = Host.launch().get();
        assertEquals(MainActivity.class, menu.getClass());
        assertEquals("17", ((TextView) menu.findViewById(R.id.lblTop)).getText().toString());
    }
}
