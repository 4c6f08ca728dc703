/*
 * Builds the night history screen: it reads how many nights are stored in the "game" preferences,
 * turns each stored time and count into a NightDataPG, and shows them newest first through
 * NightsAdapterPG. A return image closes the screen and plays a click sound when the "sound"
 * setting is on.
 */
package com.lanrira.popthecondom;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class NigthsPGActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nigths_pg);

        ListView listView = findViewById(R.id.listview);
        NightsAdapterPG nightsAdapterPG = new NightsAdapterPG(this, getNightDatas());
        listView.setAdapter(nightsAdapterPG);
        nightsAdapterPG.notifyDataSetChanged();

        ImageView imgRtrn = findViewById(R.id.imgRtrn);
        imgRtrn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                // The click plays only when the sound setting reads on, which is also the case
                // when it was never saved.
                if (SettingPGActivity.getOnOff(NigthsPGActivity.this, "sound"))
                    GameViewPG.Play(R.raw.menubuttonclick, 1, false, NigthsPGActivity.this);
            }
        });
    }


    private ArrayList<NightDataPG> getNightDatas() {
        ArrayList<NightDataPG> nightDataPGArrayList = new ArrayList<>();
        NightDataPG nd;
        // Nights are numbered 1 to night_count, so a count of 0 or a missing key gives an empty
        // list.
        int nightCount = getNightCountFromDB();
        SharedPreferences countSettings = getSharedPreferences("game", MODE_PRIVATE);

        for (int i = 1; i <= nightCount; i++) {
            nd = new NightDataPG();
            // Missing per-night entries fall back to "0:0" and "0", so every index up to the count
            // still gets a row.
            nd.setTime(countSettings.getString("night_time" + i, "0:0"));
            nd.setCount(countSettings.getString("night_condom" + i, "0"));
            nd.setHeader("Night " + i);
            nightDataPGArrayList.add(nd);
        }

        // Reversing puts the highest-numbered night first, e.g. with three nights the list reads
        // Night 3, Night 2, Night 1.
        Collections.reverse(nightDataPGArrayList);
        return nightDataPGArrayList;
    }

    private int getNightCountFromDB() {
        SharedPreferences countSettings = getSharedPreferences("game", MODE_PRIVATE);
        // Returns 0 when the key has never been written.
        return countSettings.getInt("night_count", 0);
    }
}
