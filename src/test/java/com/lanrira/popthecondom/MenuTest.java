/*
 * Checks the menu started through the manifest's launcher entry: the best score it shows, its
 * splash dialog and banner, and where each button leads and which interstitial it requests. The ad
 * classes here report loads by posting to the main looper, so tests idle before checking what
 * follows a load. Ad unit ids and listeners are read by reflection.
 */
package com.lanrira.popthecondom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Returns the intent the click itself started, before any idle, or null when the click starts
     * nothing at once.
     */
    private static Intent click(Activity menu, int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * This is the ad unit of whichever interstitial AdMobPG holds now, which is the one the last
     * click requested.
     */
    private static String adUnit() {
        return (String) Host.field(AdMobPG.interstitialAd, "adUnitId");
    }

    @Test
    public void launcherShowsStoredBestScoreAndRereadsItOnResume() throws Exception {
        Host.prefs("game").edit().putInt("top_count", 17).commit();
        ActivityController<? extends Activity> controller = Host.launch();
        Activity menu = controller.get();
        assertEquals(MainActivity.class, menu.getClass());
        TextView top = menu.findViewById(R.id.lblTop);
        assertEquals("17", top.getText().toString());
        Host.prefs("game").edit().putInt("top_count", 23).commit();
        // The best is read again on resume, so a score saved elsewhere shows on return.
        controller.pause().resume();
        assertEquals("23", top.getText().toString());
    }

    @Test
    public void splashHoldsForItsTimerThenRequestsTheBanner() throws Exception {
        Activity menu = Host.launch().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash ignores back presses and stays up until its timer ends.
        assertFalse(shadowOf(splash).isCancelable());
        splash.onBackPressed();
        Host.idle();
        assertTrue(splash.isShowing());
        Object banner = menu.findViewById(R.id.ad_view);
        // The banner's listener before the splash ends, kept for comparison.
        Object listener = Host.field(banner, "adListener");

        // Waits in real time past the splash timer, then idles so its callback runs. Afterwards
        // the splash is gone and the banner has a new listener.
        Thread.sleep(3300);
        Host.idle();
        assertFalse(splash.isShowing());
        assertNotSame(listener, Host.field(banner, "adListener"));
    }

    @Test
    public void playOpensTheGameWhenTheInterstitialCloses() throws Exception {
        Activity menu = Host.launch().get();
        // Nothing starts at click time; the game only opens after idle runs the interstitial's
        // posted load and its show, which closes at once.
        assertNull(click(menu, R.id.btPlay));
        assertEquals(menu.getString(R.string.interstialclickplay), adUnit());
        Host.idle();
        assertEquals(GamePGActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Host.playing(R.raw.menubuttonclick));
    }

    @Test
    public void playOpensTheGameWhenTheInterstitialFails() throws Exception {
        Activity menu = Host.launch().get();
        menu.findViewById(R.id.btPlay).performClick();
        ((AdListener) Host.field(AdMobPG.interstitialAd, "adListener")).onAdFailedToLoad(3);
        assertEquals(GamePGActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nightsOpensAtOnceAndRequestsItsInterstitial() throws Exception {
        Activity menu = Host.launch().get();
        assertEquals(NigthsPGActivity.class.getName(), click(menu, R.id.btNight).getComponent().getClassName());
        assertEquals(menu.getString(R.string.interstialclicknights), adUnit());
        Host.idle();
        // The nights screen opens before the ad, and the ad's close starts nothing further.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(Host.playing(R.raw.menubuttonclick));
    }

    @Test
    public void shareOffersTheStoreLink() throws Exception {
        Activity menu = Host.launch().get();
        Intent chooser = click(menu, R.id.btShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(menu.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.lanrira.popthecondom",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsImageOpensSettingsAndClicksOnlyWithSoundOn() throws Exception {
        Activity menu = Host.launch().get();
        assertEquals(SettingPGActivity.class.getName(), click(menu, R.id.imgSetting).getComponent().getClassName());
        Host.idle();
        assertTrue(Host.playing(R.raw.menubuttonclick));

        // With sound off, none of the four buttons plays the click; soundsOn first clears the
        // player that the earlier click left playing.
        Host.prefs("setting").edit().putBoolean("sound", false).commit();
        Host.soundsOn();
        for (int id : new int[]{R.id.imgSetting, R.id.btShare, R.id.btNight, R.id.btPlay}) {
            menu.findViewById(id).performClick();
            Host.idle();
        }
        assertFalse(Host.playing(R.raw.menubuttonclick));
    }
}
