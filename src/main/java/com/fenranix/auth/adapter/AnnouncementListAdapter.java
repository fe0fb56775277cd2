/*
 * Shows a growing list of announcement images in a RecyclerView, one image per URL. Callers add
 * URLs one at a time, and each bound row loads its URL through Glide into the row's ImageView.
 * That view is then clipped to a rounded rectangle.
 */
package com.fenranix.auth.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenranix.auth.R;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementListAdapter extends RecyclerView.Adapter<AnnouncementListAdapter.ViewHolder> {
    private Activity activity;
    /**
     * URLs in display order; a row's position is its index in this list.
     */
    private List<String> announcementUrl;

    public AnnouncementListAdapter(Activity activity) {
        this.activity = activity;
        announcementUrl = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so repeated calls build up the list and a duplicate URL yields
     * a second row; notifyDataSetChanged rebinds every visible row, not only the new one.
     */
    public void setAnnouncementUrl(String imgUrl) {
        announcementUrl.add(imgUrl);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return announcementUrl.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.announcement_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Glide is given the activity, so its loads follow that activity's lifecycle; a recycled
        // holder simply receives the load for its new position.
        Glide.with(activity)
                .load(announcementUrl.get(position))
                .into(holder.announcement);
        setCornerRadius(holder.announcement);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView announcement;

        public ViewHolder(View itemView) {
            super(itemView);
            announcement = itemView.findViewById(R.id.iv_announcement);
        }
    }

    private void setCornerRadius(ImageView imageView){
        imageView.setClipToOutline(true);
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is in pixels, so the visible rounding looks smaller on denser
                // screens; the rectangle uses the view's size when the outline is queried, so it
                // follows layout changes.
                int radius = 30 ;
                outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),radius);
            }
        });
    }
}
