/*
 * Launches whatever activity the package manager reports as the launch target, drives it to the
 * resumed state and prints its class name and title. It then walks the view tree below the content
 * root depth first. Each view with its own id prints its entry name, class and laid-out size, and
 * a RecyclerView also prints its adapter's item count and how many item views are laid out.
 */
package com.ralviria.transformer_wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, outside the test run (README): the manifest's MAIN/LAUNCHER activity goes
 * through onCreate, onStart and onResume under Robolectric, then what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity qualifies, so
        // launch.getComponent() would then throw and end the run.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is resolved by name so the printout follows whatever the manifest points at;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("On screen: " + launcher.getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * Pre-order recursion: views without an id, and the content root itself, print nothing, but
     * their children are still visited.
     */
    private static void print(View view) {
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            // getResourceEntryName throws Resources.NotFoundException for an id with no resource
            // entry, such as one generated at runtime.
            String line = "  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + view.getClass().getSimpleName() + ", " + view.getWidth() + "x" + view.getHeight();
            if (view instanceof RecyclerView) {
                // The item count can exceed the child count, since only rows that fit the laid-out
                // area become children; a RecyclerView without an adapter would throw here.
                line += ", " + ((RecyclerView) view).getAdapter().getItemCount() + " thumbnails ("
                        + ((RecyclerView) view).getChildCount() + " laid out)";
            }
            System.out.println(line);
        }
        // A RecyclerView's children are not descended into; its summary line already covers them.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
