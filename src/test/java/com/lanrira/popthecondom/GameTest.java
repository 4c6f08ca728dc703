/*
 * Drives the game screen under Robolectric as a player would. Each test opens it through the
 * menu's Play button, waits on the running game thread until a condom falls within reach, and taps
 * it with MotionEvents built here and dispatched to the GameViewPG. The view's private unit list,
 * thread and sound players are read by reflection through Host.field, and the unit list is held
 * locked while it is scanned or tapped. Outcomes are read from the end-of-round panels, texts and
 * drawables and from the "game" and "setting" preference files. Waits call Host.idle between polls
 * so that main-thread posts run.
 */
package com.lanrira.popthecondom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<GamePGActivity> controller;
    private GamePGActivity game;
    private GameViewPG view;

    /** Opens the game screen as the menu's Play button does. */
    private void open() throws Exception {
        // Play starts nothing at once: the game's intent is only queued once Host.idle runs the
        // interstitial's posted callbacks, so the idle must come before the intent is read.
        Activity menu = Host.launch().get();
        menu.findViewById(R.id.btPlay).performClick();
        Host.idle();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        controller = Robolectric.buildActivity(GamePGActivity.class, intent).setup();
        game = controller.get();
        view = (GameViewPG) Host.field(game, "gameViewPG");
        tap(touch(MotionEvent.ACTION_MOVE, 1), 0, 0);
    }

    /**
     * Pausing is what ends the game thread, as the loop test shows, so each test's thread stops
     * here instead of running on; an activity that is already destroyed is left alone.
     */
    @After
    public void stopLoop() {
        if (game != null && !game.isDestroyed())
            controller.pause();
    }

    /**
     * Polls the condition on the test thread every 10 ms for up to 5000 ms, then fails with "timed
     * out". Each round idles the main looper so that work posted there can change what the
     * condition sees.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            Host.idle();
        }
    }

    @SuppressWarnings("unchecked")
    private List<PopUnitPG> units() {
        // This is the view's live list, not a copy, so its contents change as the game runs;
        // callers lock it before iterating.
        return (List<PopUnitPG>) Host.field(view, "popUnitPGList");
    }

    /** A unit still to be popped, once one has fallen into reach at the top of a column. */
    private PopUnitPG nextCondom() throws Exception {
        // A one-slot array lets the lambda hand back the unit it finds.
        final PopUnitPG[] found = new PopUnitPG[1];
        waitFor(() -> {
            synchronized (units()) {
                for (int i = 0; i < units().size(); i++) {
                    PopUnitPG unit = units().get(i);
                    // Takes a condom unit whose y is in [0, 200); if several qualify, the last in
                    // list order wins, and the wait repeats until one does.
                    if ("condom".equals(unit.getImageKey()) && unit.getY() >= 0 && unit.getY() < 200)
                        found[0] = unit;
                }
            }
            return found[0] != null;
        });
        // Units are expected on 80-pixel columns with x an exact multiple of 80, so pop can tap at
        // x + 40, the column's middle.
        assertEquals(0, found[0].getX() % 80, 0);
        return found[0];
    }

    /** A touch with one finger, or with a second one going down, each at (0, 0) until moved. */
    private static MotionEvent touch(int action, int fingers) {
        // Each pointer gets an id equal to its index and zeroed coordinates. The remaining obtain
        // arguments are metaState 0, buttonState 0, x and y precision 1, and zero device, edge
        // flags, source and flags.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void tap(MotionEvent touch, float x, float y) {
        // offsetLocation moves every pointer alike, so in a two-finger event both fingers sit on
        // (x, y), and the unit is hit whichever pointer the view reads.
        touch.offsetLocation(x, y);
        view.dispatchTouchEvent(touch);
    }

    /** Pops a condom with the first finger, or with a second finger that goes down while one is on. */
    private PopUnitPG pop(boolean secondFinger) throws Exception {
        PopUnitPG unit = nextCondom();
        // POINTER_DOWN is packed with pointer index 1, meaning the finger at index 1 goes down
        // while the one at index 0 stays on.
        MotionEvent touch = secondFinger
                ? touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2)
                : touch(MotionEvent.ACTION_DOWN, 1);
        synchronized (units()) {
            // The position is read and the touch dispatched under the list's lock, so code locking
            // the same list cannot move units in between. The tap lands on the middle of the
            // column and the centre height of the unit's hit box.
            tap(touch, unit.getX() + 40, unit.getDetectCollision().centerY());
        }
        return unit;
    }

    /** Ends the round with a tap where no unit is. */
    private void missAndWait() throws Exception {
        synchronized (units()) {
            // Tries column middles 40, 120, 200 and so on at height 300 and taps the first point
            // that no hit box contains. For example, if a box covers (40, 300) but none covers
            // (120, 300), the tap lands at (120, 300). The loop has no bound of its own, so a free
            // column must exist.
            for (float x = 40; ; x += 80) {
                boolean free = true;
                for (int i = 0; i < units().size(); i++)
                    free &= !units().get(i).getDetectCollision().contains(x, 300);
                if (free) {
                    tap(touch(MotionEvent.ACTION_DOWN, 1), x, 300);
                    break;
                }
            }
        }
        waitFor(() -> shown(R.id.relativeGame));
    }

    private boolean shown(int id) {
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        game.findViewById(id).performClick();
        Host.idle();
    }

    @Test
    public void openingTheGameCountsANewNight() throws Exception {
        // A stale count of 9 is seeded for night 5, so the test shows that opening rewrites the
        // new night's entries rather than keeping old ones.
        Host.prefs("game").edit().putInt("night_count", 4).putString("night_condom5", "9").commit();
        open();
        assertEquals(5, Host.prefs("game").getInt("night_count", 0));
        assertEquals("0", Host.prefs("game").getString("night_condom5", null));
        assertEquals("0:0", Host.prefs("game").getString("night_time5", null));
        assertEquals(5, view.getNightCount());
    }

    @Test
    public void tapsPopCondomsAndAMissEndsTheRound() throws Exception {
        open();
        // The first pop uses one finger and the second uses a second finger going down, so both
        // touch paths are counted.
        PopUnitPG first = pop(false);
        Host.idle();
        assertEquals(1, view.getClickCount());
        // A popped unit stays in the list under the image key condom0, and the pop sound plays.
        assertEquals("condom0", first.getImageKey());
        assertTrue(Host.playing(R.raw.condom_pop_sound));
        PopUnitPG second = pop(true);
        assertEquals(2, view.getClickCount());
        waitFor(() -> !units().contains(second));
        assertFalse(shown(R.id.relativeGame));
        missAndWait();
        // Once the round has ended, a tap adds nothing to the count.
        tap(touch(MotionEvent.ACTION_DOWN, 1), 0, 0);
        assertEquals(2, view.getClickCount());
    }

    @Test
    public void aCondomThatGetsAwayEndsTheRoundAndTheFirstLossIsSaved() throws Exception {
        open();
        pop(false);
        // With no further taps, the round ends by itself when a condom gets away.
        waitFor(() -> shown(R.id.relativeGame));
        assertTrue(shown(R.id.linearEndGame1));
        assertTrue(shown(R.id.imgRewardVideo));
        // The skip button starts invisible and only shows later, so the reward video is offered
        // first.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.btSkip).getVisibility());
        waitFor(() -> shown(R.id.btSkip));
        // In the first round ever, the single pop becomes both the best and night 1's count, and
        // the time must be "0:" followed by one nonzero digit.
        assertEquals(1, Host.prefs("game").getInt("top_count", 0));
        assertEquals("1", Host.prefs("game").getString("night_condom1", null));
        assertTrue(Host.prefs("game").getString("night_time1", "").matches("0:[1-9]"));
    }

    @Test
    public void theRewardVideoContinuesTheRoundOnceAndPlayAgainKeepsItsCount() throws Exception {
        // A stored best of 1 means the one-pop round is not a new best.
        Host.prefs("game").edit().putInt("top_count", 1).commit();
        open();
        pop(false);
        missAndWait();
        // The reward video's show runs all of its callbacks at once, including the reward, so the
        // click resumes the same round with its count of 1 intact.
        click(R.id.imgRewardVideo);
        assertFalse(shown(R.id.relativeGame));
        assertEquals(1, view.getClickCount());
        pop(false);
        missAndWait();
        // The reward is offered once per round, so the second loss goes straight to the second
        // panel.
        assertTrue(shown(R.id.linearEndGame2));
        assertFalse(shown(R.id.linearEndGame1));
        assertEquals("2", text(R.id.lblCondomCount));

        // Play again saves the round's 2 as the best and as night 1's count, then starts night 2
        // from zero.
        click(R.id.btPlayAgain);
        assertFalse(shown(R.id.relativeGame));
        assertEquals(2, Host.prefs("game").getInt("top_count", 0));
        assertEquals("2", Host.prefs("game").getString("night_condom1", null));
        assertEquals(0, view.getClickCount());
        assertEquals(2, Host.prefs("game").getInt("night_count", 0));
        missAndWait();
        // A fresh round offers the reward video again.
        assertTrue(shown(R.id.linearEndGame1));
        assertEquals("0:0", Host.prefs("game").getString("night_time2", null));
    }

    @Test
    public void skipWithANewBestGrowsTheBarThenRequestsTheInterstitial() throws Exception {
        open();
        pop(false);
        missAndWait();
        waitFor(() -> shown(R.id.btSkip));
        // Cleared so that the request Skip makes can be told apart from the Play button's earlier
        // one.
        AdMobPG.interstitialAd = null;
        click(R.id.btSkip);
        // A new best of 1 over 0 shows the second panel with the best-bar drawable and the old and
        // new values.
        assertTrue(shown(R.id.linearEndGame2));
        assertFalse(shown(R.id.linearEndGame1));
        assertEquals("1", text(R.id.lblCondomCount));
        assertEquals("Night 1", text(R.id.lblNightCount));
        assertEquals(R.drawable.gameend2_1, shadowOf(((ImageView) game.findViewById(R.id.imgBest)).getDrawable()).getCreatedFromResId());
        assertTrue(shown(R.id.linearBest));
        assertEquals("0", text(R.id.lblPreviewBest));
        assertEquals("1", text(R.id.lblNewBest));
        // The interstitial is not requested during the click itself, only after later main-thread
        // work; by then the progress bar is 50 wide.
        assertNull(AdMobPG.interstitialAd);
        waitFor(() -> AdMobPG.interstitialAd != null);
        assertEquals(50, game.findViewById(R.id.imgProgress).getLayoutParams().width);
        assertEquals(game.getString(R.string.interstialafterdies), Host.field(AdMobPG.interstitialAd, "adUnitId"));
    }

    @Test
    public void fromTheResultsWithoutANewBest() throws Exception {
        Host.prefs("game").edit().putInt("top_count", 3).commit();
        open();
        missAndWait();
        // Written after the round ended; the last checks show that nothing on the results screen
        // writes night 1's time again.
        Host.prefs("game").edit().putString("night_time1", "saved").commit();
        waitFor(() -> shown(R.id.btSkip));
        AdMobPG.interstitialAd = null;
        click(R.id.btSkip);
        // With 0 pops under a best of 3, the best bar stays hidden and the plain drawable is used,
        // yet Skip still requests the same interstitial.
        assertFalse(shown(R.id.linearBest));
        assertEquals(R.drawable.gameend2, shadowOf(((ImageView) game.findViewById(R.id.imgBest)).getDrawable()).getCreatedFromResId());
        assertEquals(game.getString(R.string.interstialafterdies), Host.field(AdMobPG.interstitialAd, "adUnitId"));

        click(R.id.btNights);
        assertEquals(NigthsPGActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Host.playing(R.raw.menubuttonclick));
        // With sound off and the players cleared, Share still opens with the round's count in its
        // subject, but no click is heard.
        Host.prefs("setting").edit().putBoolean("sound", false).commit();
        Host.soundsOn();
        click(R.id.btShare);
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I got 0 condoms on this game!", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(Host.playing(R.raw.menubuttonclick));

        click(R.id.imgRtrn);
        assertTrue(game.isFinishing());
        assertEquals("saved", Host.prefs("game").getString("night_time1", null));
        // Returning leaves the stored best of 3 untouched.
        assertEquals(3, Host.prefs("game").getInt("top_count", 0));
    }

    @Test
    public void loopAndMusicRunWhileResumedWithMusicOnAndCloseGoesBack() throws Exception {
        open();
        Thread loop = (Thread) Host.field(view, "gameThread");
        assertTrue(loop.isAlive());
        assertTrue(Host.playing(R.raw.game_music));
        // Pausing ends both the thread and the music; resuming starts a new thread, so the field
        // is read again.
        controller.pause();
        Host.idle();
        assertFalse(loop.isAlive());
        assertFalse(Host.playing(R.raw.game_music));
        controller.resume();
        Host.idle();
        assertTrue(((Thread) Host.field(view, "gameThread")).isAlive());
        assertTrue(Host.playing(R.raw.game_music));

        // With music off, the loop still runs after resume but the music never starts; the players
        // are cleared so that an earlier one cannot count.
        Host.prefs("setting").edit().putBoolean("music", false).commit();
        controller.pause();
        Host.soundsOn();
        controller.resume();
        Host.idle();
        loop = (Thread) Host.field(view, "gameThread");
        assertTrue(loop.isAlive());
        assertFalse(Host.playing(R.raw.game_music));

        // close ends the game thread, and once idle has run, the activity is finishing.
        view.close();
        loop.join(1000);
        assertFalse(loop.isAlive());
        Host.idle();
        assertTrue(game.isFinishing());
    }
}
