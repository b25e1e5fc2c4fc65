/*
 * Lists the galleries in a RecyclerView, one text row for each entry. A tap builds an intent for
 * that row's gallery class and hands the start of that intent to the interstitial helper, which
 * runs it as the ad flow allows. GALLERIES and TITLES are parallel arrays indexed by adapter
 * position. The interstitial is created in onCreate, before the adapter can bind any click. The
 * MivorioActivity hooks make this a top-level screen: toolbar on, no Up, the custom window colour,
 * and a "List" entry in the screen log.
 */
package com.mivorio.dev518100.app560967;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start screen and the galleries' parent: lists the galleries by title and opens the one
 * tapped, through the interstitial.
 */
public class Activity000 extends MivorioActivity {

    /**
     * Indexed by adapter position together with TITLES: entry i here opens the gallery whose title
     * is TITLES[i], so both arrays must keep the same order and length. The row count comes from
     * this array alone.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery78994.class, Gallery78995_Content.class, Gallery78996_Content.class,
            Gallery78997_Content.class, Gallery78998_Content.class, Gallery78999_Content.class,
            Gallery79000_Content.class, Gallery79001.class, Gallery79095_Content.class,
            Gallery79096_Content.class, Gallery79097_Content.class};
    private static final int[] TITLES = {
            R.string.Gallery78994_activity_title, R.string.Gallery78995_activity_title,
            R.string.Gallery78996_activity_title, R.string.Gallery78997_activity_title,
            R.string.Gallery78998_activity_title, R.string.Gallery78999_activity_title,
            R.string.Gallery79000_activity_title, R.string.Gallery79001_activity_title,
            R.string.Gallery79095_activity_title, R.string.Gallery79096_activity_title,
            R.string.Gallery79097_activity_title};

    private InterstitialHelper interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new InterstitialHelper(this);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new GalleryAdapter());
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_000);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Empty, which holds only because Up never shows here: isDetailActivity is false, and
        // MivorioActivity's Up handler reads element 0 of this array.
        return new String[0];
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "List";
    }

    final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(TITLES[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the row is tapped, not captured at bind time, so a
                    // recycled or moved holder opens the gallery it shows now.
                    final Intent gallery = new Intent(Activity000.this, GALLERIES[holder.getAdapterPosition()]);
                    interstitial.show(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(gallery);
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return GALLERIES.length;
        }
    }
}
