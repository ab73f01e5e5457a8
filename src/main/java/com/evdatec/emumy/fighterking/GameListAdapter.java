/*
 * Backs the game list: each row shows a game's icon, name and description from a map built by
 * MainActivity.loadGameList, and its start button launches the MAME4droid emulator activity. The
 * constructor starts loading one interstitial ad, and the shared interstitialAd field holds it
 * once loaded. A start tap shows that ad if one is ready and leaves the emulator launch to the
 * ad's dismiss callback; with no ad ready it starts the emulator at once. Every row starts the
 * same activity with no game data in the intent.
 */
package com.evdatec.emumy.fighterking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.seleuco.mame4droid.MAME4droid;

import java.util.List;
import java.util.Map;

public class GameListAdapter extends BaseAdapter {
    /**
     * Null until a load succeeds, and null again after a failed load or a dismissal; the start
     * buttons read it to choose between showing the ad and launching directly.
     */
    private InterstitialAd interstitialAd;
    private LayoutInflater inflater;
    /**
     * Each map holds string values under gameName, gameDes and gameIcon; the list is used as
     * given, and its size is the row count.
     */
    private List<Map<String, Object>> games;
    private Activity activity;

    public GameListAdapter(Activity activity,
                           List<Map<String, Object>> games) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.games = games;

        // Started at construction so an ad may be ready by the first tap; each new adapter, as
        // built on every updateGameAdapter call, starts its own load.
        loadInterstitialAd();

    }

    /**
     * When an ad loads, its dismiss callback clears it, loads the next one and then starts the
     * emulator; a failed show does the same. A shown ad therefore opens the emulator only after it
     * is closed.
     */
    private void loadInterstitialAd() {
        // The ad unit id passed to load comes from the string resource intekey.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load an ad.
        InterstitialAd.load(this.activity,
                this.activity.getString(R.string.intekey),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // No retry is made here, so taps on this adapter start the emulator
                        // directly with no ad.
                        interstitialAd = null;
                        Log.d("TAG", "The ad failed to Load.");
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                Log.d("TAG", "The ad was dismissed.");
                                interstitialAd = null;
                                // The next ad is requested before the emulator starts, so one may
                                // be ready when the user returns to the list.
                                loadInterstitialAd();

                                Intent intent = new Intent(activity, MAME4droid.class);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show. The ad is
                                // dropped and the emulator starts, as after a dismissal.
                                Log.d("TAG", "The ad failed to show.");
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad success to show.");
                            }
                        });

                        Log.d("TAG", "The ad success to Load.");
                    }
                });
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from games in getView, so no item object or id is supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 創建一個Holder(持有者)物件，裡面保存目前listview每一個Item元素
        ViewHolder listHolder;
        View view;
        // A null convertView means there is no recycled row: the layout is inflated, its views are
        // looked up once and kept in a ViewHolder tag, and a recycled row reuses that holder.
        if (convertView == null) {
            listHolder = new ViewHolder();
            view = inflater.inflate(R.layout.main_list_item, null);
            listHolder.iconView = view
                    .findViewById(R.id.game_item_bck);
            listHolder.nameView = view
                    .findViewById(R.id.row_game_item_name);
            listHolder.descView = view
                    .findViewById(R.id.tv_desc);

            listHolder.startButton = view
                    .findViewById(R.id.btn_start);

            view.setTag(listHolder);

        } else {
            view = convertView;
            listHolder = (ViewHolder)convertView
                    .getTag();
        }

        // The icon is decoded from the PNG path stored under gameIcon each time a row is bound.
        BitmapDrawable iconDrawable = new BitmapDrawable((String) games.get(position).get("gameIcon"));
        listHolder.iconView.setImageDrawable(iconDrawable);
        listHolder.nameView.setText((String) games.get(position).get("gameName"));
        listHolder.descView.setText((String) games.get(position).get("gameDes"));

        // A fresh listener is set on each bind, replacing the one a recycled row held; it ignores
        // position, so every row's button behaves the same.
        listHolder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                } else {
                    Intent intent = new Intent(activity, MAME4droid.class);
                    activity.startActivity(intent);
                }
            }
        });

        return view;
    }

}
