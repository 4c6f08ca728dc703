/*
 * Main menu screen with settings, share, play and nights buttons. Each button plays the click
 * sound when the "sound" setting is on. On create it shows a timed splash dialog, initializes the
 * mobile ads SDK and requests a banner. Each time it resumes it reloads the best score from the
 * "game" preferences.
 */
package com.lanrira.popthecondom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private ImageView imgSetting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imgSetting = findViewById(R.id.imgSetting);
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, SettingPGActivity.class);
                MainActivity.this.startActivity(myIntent);
                // The sound check runs after the activity is started; `Play` posts to the main
                // thread, so the click still plays as the screen changes.
                if(SettingPGActivity.getOnOff(MainActivity.this,"sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1,false,MainActivity.this);
            }
        });


        Button btShare = findViewById(R.id.btShare);
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getApplicationContext().getApplicationInfo();
                shareTextUrl(MainActivity.this,getString(R.string.app_name),"com.lanrira.popthecondom");
                if(SettingPGActivity.getOnOff(MainActivity.this,"sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1,false,MainActivity.this);
            }
        });

        Button btPlay = findViewById(R.id.btPlay);
        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play waits on the ad: the game starts only from `failed` or `closed`, so it
                // starts just once the ad is dismissed or cannot be shown.
                AdMobPG.interstial(MainActivity.this, null, R.string.interstialclickplay, new IIntersitialPG() {
                    @Override
                    public void loaded() {

                    }

                    @Override
                    public void failed() {
                        play();

                    }

                    @Override
                    public void opened() {

                    }

                    @Override
                    public void closed() {
                        play();

                    }

                    @Override
                    public void left() {

                    }
                });

            }
        });

        Button btNight = findViewById(R.id.btNight);
        btNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no callback, so the nights screen opens at once without waiting for the
                // ad.
                AdMobPG.interstial(MainActivity.this, null, R.string.interstialclicknights, null);
                Intent myIntent = new Intent(MainActivity.this, NigthsPGActivity.class);
                MainActivity.this.startActivity(myIntent);
                if(SettingPGActivity.getOnOff(MainActivity.this,"sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1,false,MainActivity.this);
            }
        });

        createSplashScreen();

        MobileAds.initialize(this,
            getString(R.string.admob));

        AdMobPG.banner(getWindow().getDecorView().getRootView(),false);

    }
    private void play(){
        Intent advancedIntent = new Intent(MainActivity.this, GamePGActivity.class);
        startActivity(advancedIntent);
        if(SettingPGActivity.getOnOff(MainActivity.this,"sound"))
            GameViewPG.Play(R.raw.menubuttonclick, 1,false,MainActivity.this);
    }

    /**
     * Opens a chooser to share plain text, with `title` as the subject and a store listing link
     * built from `appPackageName` as the body.
     */
    public static void shareTextUrl(Activity context,String title, String appPackageName) {

         Intent share = new Intent(android.content.Intent.ACTION_SEND);
         share.setType("text/plain");
         // Clears this share activity from the task if the task is reset, so relaunching the app
         // from the launcher returns to the app rather than the share target.
         share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

         // Add data to the intent, the receiving app will decide
         // what to do with it.
         share.putExtra(Intent.EXTRA_SUBJECT, title);
         share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);

         context.startActivity(Intent.createChooser(share, "Share google app link!"));
     }


    /**
     * Mutable holder so the anonymous TimerTask, which can only capture final locals, can record
     * that the splash was already dismissed.
     */
    class DismisCheck {
        public boolean isDismis=false;
    };

        private void createBanner() {

            AdMobPG.banner(getWindow().getDecorView().getRootView(),false);
        }

    /**
     * Shows a full-screen, non-cancelable dialog with the background image, then closes it from a
     * Timer thread.
     */
    private void createSplashScreen() {
        final Dialog dialog = new Dialog(MainActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RelativeLayout layout = new RelativeLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(R.drawable.background);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        dialog.setCancelable(false);

        dialog.show();

        final DismisCheck dismisCheck = new DismisCheck();
        final Timer timer= new Timer();
        // First run after 3000 ms, then every 1000 ms. The first run dismisses the dialog;
        // `isDismis` keeps later runs from dismissing again. The timer is cancelled only after
        // `createBanner` succeeds, so a failing banner is retried each second.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if(!dismisCheck.isDismis)
                        if(dialog != null && dialog.isShowing()){
                            dismisCheck.isDismis=true;
                            dialog.dismiss();
                        }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Toast.makeText(MainActivity.this,e2.getMessage(),Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                try {
                    // Cancelling inside the task stops further runs once the banner call has gone
                    // through.
                    createBanner();
                    timer.cancel();
                } catch (final Exception e) {
                    e.printStackTrace();
                    // The timer thread has no looper, so the toast is shown on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        }, 3000, 1000);
    }
    private void setFont() {
        Typeface typeRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
    }
    private int getNightCount(){
        SharedPreferences countSettings = getSharedPreferences("game", Activity.MODE_PRIVATE);
        return countSettings.getInt("night_count", 0);
    }
    private int getTopCount(){
        SharedPreferences countSettings = getSharedPreferences("game", Activity.MODE_PRIVATE);
        return countSettings.getInt("top_count", 0);
    }

    /**
     * Runs every time the menu returns to the front, e.g. after a game, so the best score shown
     * stays current.
     */
    @Override
    protected void onResume() {
        super.onResume();

        TextView lbltop = findViewById(R.id.lblTop);
        // Concatenation with "" turns the int into a String; passing an int directly would select
        // the resource-id overload of `setText`.
        lbltop.setText(""+getTopCount());
    }
}
