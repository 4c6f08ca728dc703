/*
 * Checks the nights list and the settings screen, each built directly rather than through the
 * menu. Night rows come from night_count and the night_timeN and night_condomN entries of the
 * "game" preferences. The settings switches read and write "music" and "sound" in the "setting"
 * preferences.
 */
package com.lanrira.popthecondom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NightsSettingsTest {

    @Before
    public void sounds() {
        // Clears the sound players before each test so that click checks start from silence.
        Host.soundsOn();
    }

    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.lblHeader)).getText() + " "
                + ((TextView) row.findViewById(R.id.lblTime)).getText() + " "
                + ((TextView) row.findViewById(R.id.lblCondomCount)).getText();
    }

    private static void returns(Activity screen) {
        // Cleared first so that the click asserted is the return button's own.
        Host.soundsOn();
        screen.findViewById(R.id.imgRtrn).performClick();
        Host.idle();
        assertTrue(screen.isFinishing());
        assertTrue(Host.playing(R.raw.menubuttonclick));
    }

    @Test
    public void nightsListShowsEveryStoredNightLatestFirst() {
        // Nights 1 and 3 are stored but night 2 is not, so its row must fall back to 0:0 and 0.
        Host.prefs("game").edit().putInt("night_count", 3)
                .putString("night_time1", "1:5").putString("night_condom1", "12")
                .putString("night_time3", "0:40").putString("night_condom3", "30").commit();
        Activity nights = Robolectric.buildActivity(NigthsPGActivity.class).setup().get();
        ListView list = nights.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        // Rows run from night_count down to 1, so position 0 is night 3.
        assertEquals(3, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("Night 3 0:40 30", row(first));
        assertEquals("Night 2 0:0 0", row(adapter.getView(1, null, list)));
        // Handing back the first row as the recycled view returns that same view, rebound to night
        // 1.
        assertSame(first, adapter.getView(2, first, list));
        assertEquals("Night 1 1:5 12", row(first));
        returns(nights);
    }

    @Test
    public void nightsListIsEmptyWithNoNightStored() {
        Activity nights = Robolectric.buildActivity(NigthsPGActivity.class).setup().get();
        assertEquals(0, ((ListView) nights.findViewById(R.id.listview)).getAdapter().getCount());
    }

    private static int background(Switch toggle) {
        return shadowOf(toggle.getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsSwitchesShowSaveAndClick() {
        Activity settings = Robolectric.buildActivity(SettingPGActivity.class).setup().get();
        Switch music = settings.findViewById(R.id.switchMusic);
        Switch sound = settings.findViewById(R.id.switchSound);
        // With an empty "setting" file both switches start on, and opening writes nothing and
        // plays no click.
        assertTrue(music.isChecked() && sound.isChecked());
        assertEquals(R.drawable.on, background(music));
        assertTrue(Host.prefs("setting").getAll().isEmpty());
        Host.idle();
        assertFalse(Host.playing(R.raw.menubuttonclick));

        // Toggling music saves false and shows the off drawable; the click still plays because
        // sound is on.
        music.toggle();
        Host.idle();
        assertFalse(Host.prefs("setting").getBoolean("music", true));
        assertEquals(R.drawable.off, background(music));
        assertTrue(Host.playing(R.raw.menubuttonclick));

        Host.soundsOn();
        // Turning sound off plays no click for that toggle, and turning it on again plays one.
        sound.toggle();
        Host.idle();
        assertFalse(Host.prefs("setting").getBoolean("sound", true));
        assertEquals(R.drawable.off, background(sound));
        assertFalse(Host.playing(R.raw.menubuttonclick));
        sound.toggle();
        Host.idle();
        assertTrue(Host.prefs("setting").getBoolean("sound", false));
        assertEquals(R.drawable.on, background(sound));
        assertTrue(Host.playing(R.raw.menubuttonclick));
        returns(settings);

        // A new settings screen reads the saved values: music off and sound on.
        Activity again = Robolectric.buildActivity(SettingPGActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switchMusic)).isChecked());
        assertEquals(R.drawable.off, background(again.findViewById(R.id.switchMusic)));
        assertTrue(((Switch) again.findViewById(R.id.switchSound)).isChecked());
    }
}
