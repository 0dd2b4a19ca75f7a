/*
 * Binds the grid cells. For each position it looks up the drawable named by the thumb_image_name
 * string followed by position + 1 and sets it on the row's GridViewItem. The supplied list sets
 * the item count, and its contents are never read. Tapping a thumbnail calls
 * ImageGridActivity.openMainAtPosition with that position, but only when the adapter was given
 * that activity as its context.
 */
package com.ralviria.transformer_wallpaper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralviria.transformer_wallpaper.R;
import com.ralviria.transformer_wallpaper.activity.ImageGridActivity;
import com.ralviria.transformer_wallpaper.custom.GridViewItem;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends  RecyclerView.Adapter<ImageAdapter.ImageViewHolder>{
    private List<String> items = new ArrayList<>();
    private Context context;
    public ImageAdapter(Context context, List<String> items) {
        this.context = context;
        // Keeps the caller's list itself, so getItemCount follows later changes to that list.
        this.items = items;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        // Position 0 looks for the thumb_image_name value followed by 1. getIdentifier returns 0
        // when no such drawable exists, and getDrawable then throws Resources.NotFoundException.
        Drawable thumbnailDrawable = this.context.getResources()
                .getDrawable
                        (this.context.getResources().
                                getIdentifier(this.context.getResources().getString(R.string.thumb_image_name) + (position + 1), "drawable", this.context.getPackageName())
                        );
        // The row listener only logs the drawable. Taps on the thumbnail go to the thumbnail's own
        // listener below, which does the navigation.
        holder.itemView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Log.d("Drwable name: ", "onClick:" +holder.thumbnail.getDrawable().toString());
            }
        });
        holder.thumbnail.setImageDrawable(thumbnailDrawable);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position captured at bind time is the one passed on.
                if (context instanceof ImageGridActivity) {
                    ((ImageGridActivity) context).openMainAtPosition(position);
                }
            }
        });


    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which fits a list that is only ever built in order.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        GridViewItem thumbnail;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgWallpaper);

        }
    }

}
