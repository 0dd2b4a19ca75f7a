/*
 * Robolectric tests of the wallpaper pager. Each test builds MainActivity, optionally with a
 * "position" extra, idles the main looper, then presses fab, fab1, fab2 or fab3 or changes pages.
 * It checks the started intents, written files, MediaStore inserts, dialogs, toasts and log lines.
 * Colours are compared at pixel (0,0) against the drawable named by the image_name string plus a
 * 1-based number, so page n shows wallpaper n + 1. Ad activity is observed through the log lines
 * the ads classes write under their own tags.
 */
package com.ralviria.transformer_wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.ralviria.transformer_wallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Save and set-as depend on this permission; tests either grant it through the application
     * shadow or leave it withheld.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // Any AsyncTask's background work now runs synchronously inside execute. Results posted
        // back to the main looper are then delivered by the idle() calls in start and click, so
        // assertions never race the work.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * A null position leaves the extra out entirely, to exercise the default page. The idle
     * delivers posted work, such as onAdLoaded callbacks, before the test continues.
     */
    private MainActivity start(Integer position) {
        Intent intent = new Intent(app, MainActivity.class);
        if (position != null) intent.putExtra("position", position);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idling after the click lets handlers posted by the click handler run before any assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This reads whichever view the pager adapter currently records in currentView, not
     * necessarily page 0.
     */
    private static int visibleColor(MainActivity activity) {
        ImageView page = activity.pagerAdapter.currentView.findViewById(R.id.imgWallpaper);
        return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Wallpaper N's colour, read from its drawable. */
    private int wallpaperColor(int number) {
        // For number 4 this looks up the drawable named image_name plus "4". An unknown name gives
        // id 0, decodeResource then returns null, and getPixel throws.
        int id = app.getResources().getIdentifier(app.getString(R.string.image_name) + number, "drawable", app.getPackageName());
        return BitmapFactory.decodeResource(app.getResources(), id).getPixel(0, 0);
    }

    private static List<String> interstitialsShown() {
        List<String> shown = new ArrayList<>();
        // Each show() logs "show " plus its unit id, so this list holds unit ids in the order
        // interstitials were shown. Tests compare it against the launch, share and count strings.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) shown.add(item.msg);
        return shown;
    }

    @Test
    public void withoutThePositionExtraItOpensOnPageZeroAndSwipesThroughAllWallpapers() {
        MainActivity activity = start(null);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(wallpaperColor(1), visibleColor(activity));
        assertEquals(39, activity.pagerAdapter.getCount());
        assertEquals(activity.systemUiFlags, activity.getWindow().getDecorView().getSystemUiVisibility());

        // Passing false skips smooth scrolling, so a single idle settles the pager on the last
        // page, 38, which must show wallpaper 39.
        activity.viewPager.setCurrentItem(38, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The current page's view is expected to span the pager's full width.
        assertEquals(activity.viewPager.getWidth(), activity.pagerAdapter.currentView.getWidth());
        assertEquals(wallpaperColor(39), visibleColor(activity));
    }

    @Test
    public void shareWritesTheVisibleWallpaperAndOffersItThenRequestsAnInterstitial() {
        // Starting on page 3 means the shared file must carry wallpaper 4's colour.
        MainActivity activity = start(3);
        click(activity, R.id.fab1);

        File file = new File(activity.getExternalCacheDir(), "wallpaper.png");
        assertEquals(wallpaperColor(4), BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 100. The progress bar stays
        // visible until that result comes back.
        assertEquals(100, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ralviria.transformer_wallpaper"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        // Returning RESULT_OK under the recorded request code is what hides the progress bar and
        // triggers the share interstitial.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        List<String> shown = interstitialsShown();
        // The launch interstitial is already in the log, so only the last entry is checked.
        assertEquals("show " + app.getString(R.string.share), shown.get(shown.size() - 1));
    }

    @Test
    public void shareOnAndroid7WhereFileUrisAreRefusedStillOffersTheFile() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        MainActivity activity = start(0);
        click(activity, R.id.fab1);

        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void saveWithPermissionStoresTheWallpaperAndConfirms() {
        shadowOf(app).grantPermissions(WRITE);
        MainActivity activity = start(5);
        click(activity, R.id.fab2);

        // Exactly one MediaStore row is expected per save.
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, rows.size());
        assertEquals("image/jpeg", rows.get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "OWallpaper").listFiles();
        assertEquals(1, saved.length);
        // The saved name is "player_" followed by six dash-separated number groups, the third of
        // four digits, ending in .png.
        assertTrue(saved[0].getName().matches("player_\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d\\.png"));
        // Page 5 maps to wallpaper 6.
        assertEquals(wallpaperColor(6), BitmapFactory.decodeFile(saved[0].getPath()).getPixel(0, 0));
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog is what shows the count interstitial.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = interstitialsShown();
        assertEquals("show " + app.getString(R.string.count), shown.get(shown.size() - 1));
    }

    @Test
    public void setAsOffersTheStoredWallpaperToOtherApps() {
        shadowOf(app).grantPermissions(WRITE);
        MainActivity activity = start(2);
        click(activity, R.id.fab3);

        Intent attach = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpeg", attach.getType());
        // The attach intent must point at a MediaStore content Uri, which set-as gets from the
        // stored wallpaper's row.
        assertTrue(attach.getDataString().startsWith("content://media/external/images/media/"));
    }

    @Test
    public void saveAndSetAsWithoutPermissionAskForItOrPointToSettings() {
        MainActivity activity = start(0);
        click(activity, R.id.fab3);
        // Without the grant, set-as requests the permission under request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once a rationale should be shown, save points the user to App Settings with a toast and
        // inserts nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        click(activity, R.id.fab2);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("App Settings"));
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        // The results are fed in directly. The empty grantResults array must count as a denial,
        // and the two answers are read back in order from the log under tag "value".
        activity.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, new String[]{WRITE}, new int[0]);
        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("value");
        assertTrue(answers.get(0).msg.startsWith("Permission Granted"));
        assertTrue(answers.get(1).msg.startsWith("Permission Denied"));
    }

    @Test
    public void moreAppsOpensThePublishersStoreSearch() {
        MainActivity activity = start(0);
        click(activity, R.id.fab);

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void adsLoadOnStartAndAnInterstitialOnEveryTwelfthPage() {
        // Starting the activity requests the banner once, writes two lines under tag Ads and shows
        // the launch interstitial.
        MainActivity activity = start(5);
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
        List<String> expected = new ArrayList<>();
        expected.add("show " + app.getString(R.string.launch));
        assertEquals(expected, interstitialsShown());

        // Of these seven pages, exactly 12, 24, 36 and 0 are multiples of twelve, which matches
        // the four count interstitials expected below; pages 11, 13 and 38 add none.
        for (int page : new int[]{11, 12, 13, 24, 36, 38, 0}) {
            activity.viewPager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 4; i++) expected.add("show " + app.getString(R.string.count));
        assertEquals(expected, interstitialsShown());
    }
}
