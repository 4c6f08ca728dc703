/*
 * Shows sound and music switches whose states are stored as booleans in the "setting" preferences,
 * and exposes getOnOff so other screens read the same values. Each switch loads its saved state;
 * on every change it writes the new state, swaps its on or off background, and plays a click if
 * sound is on. Both keys read as on until they are first saved.
 */
package com.lanrira.popthecondom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

public class SettingPGActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pg);

        Switch switchMusic = findViewById(R.id.switchMusic);
        Switch switchSound = findViewById(R.id.switchSound);
        // States are set before the listeners are attached, so loading them does not trigger a
        // write or a click.
        switchSound.setChecked(getOnOff(this, "sound"));
        switchMusic.setChecked(getOnOff(this, "music"));

        // Backgrounds are drawn once here to match the loaded state; after that the listeners
        // redraw them on each change.
        setSwitchBackground(switchSound);
        setSwitchBackground(switchMusic);

        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bCheck) {
                // The new value is saved before it is read back, so turning sound off silences the
                // click for that same toggle, while turning it on plays it.
                setOnOff("sound", bCheck);
                setSwitchBackground(switchSound);
                if (getOnOff(SettingPGActivity.this, "sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1, false, SettingPGActivity.this);
            }
        });

        switchMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bCheck) {
                setOnOff("music", bCheck);
                setSwitchBackground(switchMusic);
                // The click for the music switch depends on the sound setting, not on music.
                if (getOnOff(SettingPGActivity.this, "sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1, false, SettingPGActivity.this);
            }
        });


        ImageView imgRtrn = findViewById(R.id.imgRtrn);
        imgRtrn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                if (getOnOff(SettingPGActivity.this, "sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1, false, SettingPGActivity.this);
            }
        });
    }

    /**
     * A checked switch gets the on drawable and an unchecked one the off drawable.
     */
    private void setSwitchBackground(Switch onOffSwitch) {
        if (!onOffSwitch.isChecked())
            onOffSwitch.setBackground(ContextCompat.getDrawable(SettingPGActivity.this, R.drawable.off));
        else
            onOffSwitch.setBackground(ContextCompat.getDrawable(SettingPGActivity.this, R.drawable.on));
    }

    private void setOnOff(String key, boolean is_on) {
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, is_on);
        // commit writes synchronously, so a getOnOff call right after it sees the new value.
        editor.commit();
    }

    public static boolean getOnOff(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("setting", MODE_PRIVATE);
        // Missing keys default to true, so a fresh install has both sound and music on.
        return settings.getBoolean(key, true);
    }
}
