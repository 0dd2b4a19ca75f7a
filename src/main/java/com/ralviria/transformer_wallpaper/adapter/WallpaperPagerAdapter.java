/*
 * Supplies the pager's 39 pages, each a pager_item layout whose ImageView shows the drawable named
 * by the image_name string followed by position + 1. It records the page the ViewPager makes
 * primary in the public currentView, which MainActivity's buttons and tasks read to find the
 * visible image.
 */
package com.ralviria.transformer_wallpaper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralviria.transformer_wallpaper.R;

public class WallpaperPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    public View currentView;

    public WallpaperPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed at 39, the same count as the grid list built in ImageGridActivity.
        return 39;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vw = inflater.inflate(R.layout.pager_item, container, false);
        ImageView imgWallpaper = vw.findViewById(R.id.imgWallpaper);
        // Position 5 resolves to the image_name value followed by 6, matching the thumbnail at the
        // same grid position.
        int imageId = context.getResources().getIdentifier(context.getResources().getString(R.string.image_name )+ (position + 1), "drawable", context.getPackageName());
        imgWallpaper.setImageResource(imageId);
        container.addView(vw);
        // The inflated view itself is the page key, which is why isViewFromObject compares by
        // identity.
        return vw;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int i, Object object) {
        // The ViewPager calls this for the current page, so currentView stays null until the first
        // call.
        currentView = (View) object;
    }
}
