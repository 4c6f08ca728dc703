/*
 * Hosts one game session: a GameViewPG sized to the screen fills the layout, with overlays for the
 * end-of-round screens. endGame1 and endGame2 save the round to the "game" SharedPreferences
 * through setTopCount, then post their UI changes to the main thread. endGame1 offers a rewarded
 * video that, when earned, hides the overlay and calls gameViewPG.reward. About a second later it
 * reveals a Skip button that leads to endGame2. endGame2 shows the final counts and either
 * animates a new best or shows an interstitial. playAgain and reward clear isWritedTop, so the
 * next round is saved once more.
 */
package com.lanrira.popthecondom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class GamePGActivity extends AppCompatActivity {
    private GameViewPG gameViewPG;
    private ImageView imgRewardVideo;
    private ProgressBar progressBarSkip;
    private ImageView imgProgress;
    private Button btSkip;
    /**
     * True once the current round's result has been saved. It stops a second write from endGame1,
     * endGame2, the back press and onDestroy, and is cleared when a new round starts.
     */
    private boolean isWritedTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_pg);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The game view gets the full display size in pixels, as reported by getSize.
        gameViewPG = new GameViewPG(this, size.x, size.y);
        LinearLayout linearLayout = findViewById(R.id.linearGame);
        linearLayout.addView(gameViewPG);

        progressBarSkip = findViewById(R.id.progressBarSkip);
        btSkip = findViewById(R.id.btSkip);
        // Skip goes straight to the final screen. endGame2 calls setTopCount, which does nothing
        // if endGame1 already saved this round.
        btSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endGame2();
                if (SettingPGActivity.getOnOff(GamePGActivity.this, "sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1.0f, false, GamePGActivity.this);
            }
        });
        imgProgress = findViewById(R.id.imgProgress);

        ImageView imgRtrn = findViewById(R.id.imgRtrn);
        imgRtrn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                if (SettingPGActivity.getOnOff(GamePGActivity.this, "sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1.0f, false, GamePGActivity.this);
            }
        });

        Button btNights = findViewById(R.id.btNights);
        btNights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GamePGActivity.this, NigthsPGActivity.class);
                startActivity(intent);
                if (SettingPGActivity.getOnOff(GamePGActivity.this, "sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1.0f, false, GamePGActivity.this);
            }
        });

        Button btShare = findViewById(R.id.btShare);
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getApplicationContext().getApplicationInfo();
                MainActivity.shareTextUrl(GamePGActivity.this, "I got " + gameViewPG.getClickCount() + " condoms on this game!", "com.lanrira.popthecondom");
                if (SettingPGActivity.getOnOff(GamePGActivity.this, "sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1.0f, false, GamePGActivity.this);
            }
        });

        Button btPlayAgain = findViewById(R.id.btPlayAgain);
        btPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAgain();
            }
        });

        imgRewardVideo = findViewById(R.id.imgRewardVideo);
        // The offer and Skip are hidden while the video runs, so the offer cannot be tapped twice.
        // Both come back if the video is closed without a reward, leaves the app or fails to load.
        imgRewardVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A holder object lets this video's reward and close callbacks share a flag, since
                // an anonymous class cannot reassign a captured local.
                final RewardData rewardData = new RewardData();

                imgRewardVideo.setVisibility(View.GONE);
                btSkip.setVisibility(View.INVISIBLE);
                AdMobPG.showRewardedVideoAd(GamePGActivity.this, new IRewardPG() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void reward() {
                        rewardData.isRewarded = true;
                    }

                    @Override
                    public void close() {
                        // The reward is acted on only at close, so the end overlay stays until the
                        // user dismisses the video.
                        if (rewardData.isRewarded)
                            GamePGActivity.this.reward();
                        else {
                            imgRewardVideo.setVisibility(View.VISIBLE);
                            btSkip.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void left() {
                        imgRewardVideo.setVisibility(View.VISIBLE);
                        btSkip.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void fail() {
                        imgRewardVideo.setVisibility(View.VISIBLE);
                        btSkip.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // With isTop false, banner looks up R.id.ad_view in this activity's root view.
        AdMobPG.banner(getWindow().getDecorView().getRootView(), false);
    }

    /**
     * Continues after an earned rewarded video: clears isWritedTop so that the continued round's
     * result is saved again, hides the end overlay and hands over to gameViewPG.reward.
     */
    private void reward() {
        isWritedTop = false;
        RelativeLayout relativeLayout = findViewById(R.id.relativeGame);
        relativeLayout.setVisibility(View.GONE);
        gameViewPG.reward();
    }

    /**
     * Same reset as reward, but hands over to gameViewPG.playAgain.
     */
    private void playAgain() {
        isWritedTop = false;
        RelativeLayout relativeLayout = findViewById(R.id.relativeGame);
        relativeLayout.setVisibility(View.GONE);
        gameViewPG.playAgain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view is paused and the music stopped together; onResume restarts both.
        gameViewPG.pause();
        GameViewPG.Stop(R.raw.game_music);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting to the main looper runs the resume after onResume has returned; music restarts
        // only when the "music" setting is on.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                gameViewPG.resume();
                if (SettingPGActivity.getOnOff(GamePGActivity.this, "music"))
                    GameViewPG.Play(R.raw.game_music, 1.0f, true, GamePGActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Saving runs before close because setTopCount reads the click count, night number and
        // start date from gameViewPG; it is skipped if the round was already saved.
        setTopCount();
        gameViewPG.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving by back saves the round too, and the flag stops onDestroy from writing it a
        // second time.
        setTopCount();
        super.onBackPressed();
    }

    /**
     * Mutable holder for the rewarded flag shared by one video's callbacks.
     */
    class RewardData {
        public boolean isRewarded;
    }

    /**
     * Writes the round once. top_count is raised only when the click count beats it. night_condom
     * and night_time are stored under keys suffixed with the night number, so replaying the same
     * night overwrites its entry. Elapsed time is written as minutes:seconds without zero padding;
     * for example, 125 s gives "2:5".
     */
    private void setTopCount() {
        if (gameViewPG != null && !isWritedTop) {
            isWritedTop = true;
            SharedPreferences sPref = getSharedPreferences("game", this.MODE_PRIVATE);
            int top_count = sPref.getInt("top_count", 0);
            SharedPreferences.Editor ed = sPref.edit();

            if (gameViewPG.getClickCount() > top_count)
                ed.putInt("top_count", gameViewPG.getClickCount());
            int night_count = gameViewPG.getNightCount();

            Date date = new Date();
            long differenceInMillis = date.getTime() - gameViewPG.getStartDate().getTime();
            long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds((differenceInMillis));
            ed.putString("night_condom" + night_count, "" + gameViewPG.getClickCount());
            ed.putString("night_time" + night_count, (differenceInSeconds / 60) + ":" + (differenceInSeconds % 60));
            // commit writes synchronously, so the values are stored before the activity goes on to
            // close or change screens.
            ed.commit();
        }
    }

    /**
     * First end-of-round screen: saves the result, then on the main thread shows the overlay with
     * the rewarded-video offer, hides Skip and starts the timer that reveals it.
     */
    public void endGame1() {
        setTopCount();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                imgRewardVideo.setVisibility(View.VISIBLE);
                btSkip.setVisibility(View.INVISIBLE);
                RelativeLayout relativeLayout = findViewById(R.id.relativeGame);
                LinearLayout linearEndGame1 = findViewById(R.id.linearEndGame1);
                LinearLayout linearEndGame2 = findViewById(R.id.linearEndGame2);
                relativeLayout.setVisibility(View.VISIBLE);
                linearEndGame1.setVisibility(View.VISIBLE);
                linearEndGame2.setVisibility(View.GONE);
                endGame1Timer();
            }
        });
    }

    /**
     * Final screen. On a new best (clickCount above getBestCount), imgProgress is reset to zero
     * width and bestTimer starts, which shows the interstitial when it finishes; otherwise the
     * interstitial is requested at once. The counts are read inside the posted runnable, after
     * setTopCount has run.
     */
    public void endGame2() {
        setTopCount();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int bestCount = gameViewPG.getBestCount();
                final int nightCount = gameViewPG.getNightCount();
                final int clickCount = gameViewPG.getClickCount();
                LinearLayout linearBest = findViewById(R.id.linearBest);
                ImageView imgBest = findViewById(R.id.imgBest);
                TextView lblPreviewBest = findViewById(R.id.lblPreviewBest);
                TextView lblNewBest = findViewById(R.id.lblNewBest);

                if (clickCount > bestCount) {
                    // From 100 up, the container is set to 40 dp, matching the 40 dp target
                    // bestTimer uses for such values; below 100, bestTimer aims for 50 dp.
                    if (clickCount >= 100) {
                        int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
                        RelativeLayout relativeProgress = findViewById(R.id.relativeProgress);
                        relativeProgress.getLayoutParams().width = size;
                        relativeProgress.requestLayout();
                    }
                    imgProgress.getLayoutParams().width = 0;
                    imgProgress.requestLayout();
                    imgBest.setImageResource(R.drawable.gameend2_1);
                    linearBest.setVisibility(View.VISIBLE);
                    lblPreviewBest.setText("" + bestCount);
                    lblNewBest.setText("" + clickCount);
                    bestTimer(clickCount);
                } else {
                    imgBest.setImageResource(R.drawable.gameend2);
                    linearBest.setVisibility(View.GONE);
                    AdMobPG.interstial(GamePGActivity.this, null, R.string.interstialafterdies, null);
                }

                TextView lblCondomCount = findViewById(R.id.lblCondomCount);
                TextView lblNightCount = findViewById(R.id.lblNightCount);
                lblCondomCount.setText("" + clickCount);
                lblNightCount.setText("Night " + nightCount);

                RelativeLayout relativeLayout = findViewById(R.id.relativeGame);
                LinearLayout linearEndGame1 = findViewById(R.id.linearEndGame1);
                LinearLayout linearEndGame2 = findViewById(R.id.linearEndGame2);
                relativeLayout.setVisibility(View.VISIBLE);
                linearEndGame1.setVisibility(View.GONE);
                linearEndGame2.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Mutable counter shared between a timer thread and the runnables it posts.
     */
    class TimerValue {
        public int val;
    }

    /**
     * Adds 20 every 200 ms, starting after 200 ms, so the bar reaches 100 on the fifth tick, about
     * one second in. The timer then stops and Skip is made visible on the main thread.
     */
    private void endGame1Timer() {
        final TimerValue timerValue = new TimerValue();
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerValue.val += 20;
                progressBarSkip.setProgress(timerValue.val);
                if (timerValue.val >= 100) {
                    timer.cancel();
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            btSkip.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 200, 200);
    }

    // Grows the progress image up to its target width, then shows an interstitial.
    private void bestTimer(final int bestVal) {
        final TimerValue timerValue = new TimerValue();
        Timer timer = new Timer();

        // Ticks every 10 ms after a 200 ms delay, adding one pixel per tick. The target is 40 dp
        // or 50 dp converted to pixels, so at a density of 2.0 a value under 100 needs 100 ticks,
        // about one second.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (bestVal >= 100) ? 40.0f : 50.0f, getResources().getDisplayMetrics());
                timerValue.val++;
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cap keeps the width from overshooting when the counter has passed
                        // the target before this runnable runs.
                        if (timerValue.val >= size)
                            timerValue.val = size;
                        imgProgress.getLayoutParams().width = timerValue.val;
                        imgProgress.requestLayout();
                    }
                });
                // Reaching the target posts the interstitial request and cancels the timer, so no
                // further ticks run.
                if (timerValue.val >= size) {
                    Handler mHandler2 = new Handler(Looper.getMainLooper());
                    mHandler2.post(new Runnable() {
                        @Override
                        public void run() {
                            // A screen that was left before the bar filled gets no interstitial.
                            if (!isFinishing())
                                AdMobPG.interstial(GamePGActivity.this, null, R.string.interstialafterdies, null);
                        }
                    });
                    timer.cancel();
                }
            }
        }, 200, 10);

    }
}
