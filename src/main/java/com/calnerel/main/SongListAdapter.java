/*
 * Backs a song ListView with two row types: a plain song row and an ad row that shows the song
 * plus a native ad from NativeAdLoader when one is loaded. getItemViewType decides where ad rows
 * fall, either only at the top when adAtTop is set or by a spacing based on position and list
 * size, and getView inflates or reuses the matching layout through a holder stored as the view's
 * tag. Titles are split on "|" into title and subtitle, the row at AppState's playingIndex is
 * highlighted, and in adAtTop mode the owning app's name is appended.
 */
package com.calnerel.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.calnerel.core.Song;
import com.calnerel.entity.AppInfo;
import com.minyue.guzhengqu.R;

import java.util.List;

public class SongListAdapter extends BaseAdapter {

    private List<Song> songs;
    private Context context;
    private ItemClickListener itemClickListener;
    private  boolean showAppName;
    /**
     * When true, position 0 is the only ad row and rows show their app's name; setSongs clears it.
     */
    private boolean adAtTop;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Must be set before an ad row's title is tapped, since the listener is called without a null
     * check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder {
        public TextView numberView;
        public TextView titleView;
        public TextView subtitleView;
    }

    public static class AdViewHolder{
        public TextView numberView;
        public TextView titleView;
        LinearLayout adContainer;
        UnifiedNativeAdView adView;
    }

    /**
     * An empty list yields a fresh Song and an out-of-range position falls back to the first song,
     * so getView gets an item whenever the list is non-null.
     */
    public Song getItem(int position) {

        if(songs.size()==0)
        {
            return new Song();
        }

        if(position>=songs.size()){
            position = 0;
        }
        return songs.get(position);
    }


    public List<Song> getSongs(){
        return this.songs;
    }

    public void setSongs(List<Song> songs) {
        this.adAtTop=false;
        this.songs = songs;
        notifyDataSetChanged();
    }


    public void setSongsAtTop(List<Song> songs, boolean adAtTop) {
        this.songs = songs;
        notifyDataSetChanged();
        this.adAtTop=adAtTop;
    }



    AppState appState;
    public SongListAdapter(List<Song> songs, Context context, Boolean showAppName) {
        this.songs = songs;
        this.context = context;
        appState = AppState.getInstance();
        this.showAppName = showAppName;

    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1, so ListView keeps separate
        // recycling pools and getView's tag casts match.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        if(adAtTop)
        {
            if(position == 0)
                return 1;

            return 0;
        }
        else if (position == 0 || ((position % 26 != 0) && !(position == songs.size() - 1 && position % 25 > 15) && !(position == songs.size() - 1 && songs.size() < 25))) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        AdViewHolder adViewHolder = null;
        Song song = getItem(position);
        int type = getItemViewType(position);

        // A fresh row inflates the layout for its type and keeps its views in a holder on the tag;
        // a recycled row is taken to match the type, which the two-type count provides.
        if (convertView == null) {

            if (type ==  1) {
                adViewHolder = new AdViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item_ads, parent, false);
                adViewHolder.adContainer = (LinearLayout) convertView.findViewById(R.id.llAds);
                adViewHolder.numberView = (TextView) convertView.findViewById(R.id.songNumTextView);
                adViewHolder.titleView = (TextView) convertView.findViewById(R.id.songTitle);

                // The native ad view is inflated once per ad row and only re-bound on later binds.
                adViewHolder.adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                        .inflate(R.layout.ad_native_ver, adViewHolder.adContainer, false);
                convertView.setTag(adViewHolder);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
                viewHolder = new SongListAdapter.ViewHolder();
                viewHolder.numberView = (TextView) convertView.findViewById(R.id.songNumTextView);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.songTitle);
                viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.songSubTitle);
                convertView.setTag(viewHolder);
            }
        }
        else{
            if(type==1) {
                adViewHolder = (AdViewHolder) convertView.getTag();
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        if (type == 1) {


            adViewHolder.titleView.setTextColor(AppUtils.getColor(context , R.color.itemTitle));

            adViewHolder.numberView.setText(String.valueOf(position + 1));
            // Only the part before the first "|" is shown as the title; ad rows show no subtitle.
            String title = song.getTitle().split("\\|")[0];
            adViewHolder.titleView.setText(title);
            adViewHolder.titleView.setTypeface(null, Typeface.NORMAL);

            if(adAtTop) {
                // Fills a missing app name from the apps list by matching ids, and stores it on the
                // song so later binds skip the search.
                if(song.getAppName().isEmpty()){
                    for (int i = 0; i < appState.apps.size(); i++) {
                        AppInfo app =  appState.apps.get(i);
                        if(song.getApp().equals(app.getId())){
                            song.setAppName(app.getName());
                            break;
                        }
                    }
                }

                if (!song.getAppName().isEmpty())
                {
                    adViewHolder.titleView.append("  (" + song.getAppName() + ")");
                }
            }
            // The row at playingIndex is shown in red italics as the current one.
            if (position == AppState.getInstance().playingIndex) {
                adViewHolder.titleView.setTextColor(Color.RED);
                adViewHolder.titleView.setTypeface(null, Typeface.ITALIC);
            }

            // Rows numbered 100 and above, from position 99 on, get a smaller number text size.
            if(position>=99){
                adViewHolder.numberView.setTextSize(15);
            } else {
                adViewHolder.numberView.setTextSize(18);
            }

            adViewHolder.titleView.setOnClickListener(v -> {
                this.itemClickListener.onItemClick(position);
            });

            // Each bind picks a random loaded ad; removeAllViews comes first because the holder's
            // ad view may already sit in this container, and adding a view that has a parent
            // throws.
            if(NativeAdLoader.NativeAdHelper.getLoadedAds().size()>0) {

                NativeAdLoader.NativeAdHelper adHelper = NativeAdLoader.NativeAdHelper;

                UnifiedNativeAd ad = adHelper.getRandomAd();
                adHelper.bindAdView(ad, adViewHolder.adView);

                adViewHolder.adContainer.removeAllViews();
                adViewHolder.adContainer.addView(adViewHolder.adView);
                adViewHolder.adContainer.setVisibility(View.VISIBLE);
            }
            else{
                adViewHolder.adContainer.setVisibility(View.GONE);
            }
        } else {

            viewHolder.titleView.setTextColor(AppUtils.getColor(context , R.color.itemTitle));
            viewHolder.titleView.setTypeface(null, Typeface.NORMAL);
            viewHolder.numberView.setText(String.valueOf(position + 1));
            String title = song.getTitle().split("\\|")[0];
            viewHolder.titleView.setText(title);

            if (position == AppState.getInstance().playingIndex) {
                viewHolder.titleView.setTextColor(Color.RED);
                viewHolder.titleView.setTypeface(null, Typeface.ITALIC);
            }

            // A title like "Name|Sub" shows "Sub" as a visible subtitle; without a "|" the
            // subtitle is hidden so a recycled row drops its old text.
            if (song.getTitle().split("\\|").length>1){
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setText(song.getTitle().split("\\|")[1]);
            }else{
                viewHolder.subtitleView.setVisibility(View.GONE);
            }
            if(adAtTop) {
                // Same app-name lookup as the ad branch: a linear scan of appState.apps by id,
                // with the name cached on the song so later binds skip the scan.
                if(song.getAppName().isEmpty()){
                    for (int i = 0; i < appState.apps.size(); i++) {
                        AppInfo app =  appState.apps.get(i);
                        if(song.getApp().equals(app.getId())){
                            song.setAppName(app.getName());
                            break;
                        }
                    }
                }
                if (!song.getAppName().isEmpty())
                    viewHolder.titleView.append("  (" + song.getAppName() + ")");
            }


            if (position >= 99) {
                viewHolder.numberView.setTextSize(15);
            } else {
                viewHolder.numberView.setTextSize(18);
            }
        }
        return convertView;
    }
}
