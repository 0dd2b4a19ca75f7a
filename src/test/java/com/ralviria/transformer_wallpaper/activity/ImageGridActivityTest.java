/*
 * Robolectric tests of the launch grid. startGrid resolves the package's launch intent, checks
 * that it names ImageGridActivity, sets the activity up and returns its rvImage RecyclerView.
 * Images are told apart by the colour of pixel (0,0) of their bitmaps. One test checks the item
 * count, span count, square cells, the first thumbnail and one banner request. The other taps the
 * last cell and follows the resulting intent into MainActivity.
 */
package com.ralviria.transformer_wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ralviria.transformer_wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    private RecyclerView startGrid() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This fails before any activity is built if the manifest's launcher changes.
        assertEquals(ImageGridActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ImageGridActivity.class, launch).setup().get().findViewById(R.id.rvImage);
    }

    /**
     * The cast throws ClassCastException for any drawable that is not a BitmapDrawable. A single
     * pixel is compared, so this assumes images differ at their top-left corner.
     */
    private static int color(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    @Test
    public void browseShowsEveryThumbnailInThreeColumnsAndRequestsTheBanner() {
        RecyclerView grid = startGrid();

        // There are 39 thumbnails, at adapter positions 0 to 38, which the tap test relies on.
        assertEquals(39, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView first = (ImageView) grid.getChildAt(0);
        // GridViewItem's onMeasure passes the width spec as the height spec too, which yields
        // square cells like the one expected here.
        assertEquals(first.getWidth(), first.getHeight());
        assertEquals(color(grid.getResources().getDrawable(R.drawable.thumb1)), color(first.getDrawable()));
        // The AdView class here logs under tag AdView once per loadAd call, so exactly one entry
        // means the banner was requested once during setup.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test
    public void tappingTheLastThumbnailOpensThePagerOnIt() {
        RecyclerView grid = startGrid();
        // scrollToPosition only requests a layout. Idling the main looper runs that layout pass;
        // without it, position 38 has no view holder and the lookup below returns null.
        grid.scrollToPosition(38);
        shadowOf(Looper.getMainLooper()).idle();

        grid.findViewHolderForAdapterPosition(38).itemView.performClick();

        // Robolectric records the started intent instead of launching it. The last assertion
        // builds MainActivity from that same intent, so the extra is checked end to end.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 keeps a missing extra from passing as position 0.
        assertEquals(38, opened.getIntExtra("position", -1));
        assertEquals(38, Robolectric.buildActivity(MainActivity.class, opened).setup().get().viewPager.getCurrentItem());
    }
}
