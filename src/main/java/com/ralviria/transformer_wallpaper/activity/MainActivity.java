/*
 * Shows the wallpapers in a full-screen ViewPager starting at the page passed in the intent, with
 * floating buttons to share, save, hand the image to another app and open a store search. Button
 * actions read the visible image through WallpaperPagerAdapter.currentView, which the pager
 * updates on each page change, so they act on whatever page is on screen. Saving and sharing run
 * in AsyncTasks that show the progress bar and hide it when they finish or when the share chooser
 * returns. Interstitial ads are loaded at launch, on some page changes, after sharing and after
 * the save dialog, and each one is shown as soon as it loads.
 */
package com.ralviria.transformer_wallpaper.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralviria.transformer_wallpaper.R;
import com.ralviria.transformer_wallpaper.adapter.WallpaperPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    private static int pageChangeCount = 0;
    /*
     * Ads
     */
    private AdView adView;
    /**
     * Replaced on every loadInterstitialAd call; the load listener shows whatever instance this
     * field holds when the ad arrives.
     */
    private InterstitialAd mInterstitialAd;
    private FloatingActionButton shareFab, saveFab, saveCurrentFab;
    private Button mainFab;
    private Boolean isBusy = false;
    ProgressBar progressBar;
    private Animation fabOpenAnim, fabCloseAnim, rotateForwardAnim, rotateBackwardAnim;
    /**
     * Hides the status and navigation bars and lays content out behind them; the sticky immersive
     * flag lets a swipe show the bars only briefly.
     */
    final int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    ViewPager viewPager;
    WallpaperPagerAdapter pagerAdapter;
    Context context;
    int position = 0;
    private String launchString;
    private String countString;
    private String shareString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // These resource strings are passed to loadInterstitialAd as ad unit ids: launch at start,
        // count on page changes and after saving, share after the share chooser returns.
        launchString = getResources().getString(R.string.launch);
        countString = getResources().getString(R.string.count);
        shareString = getResources().getString(R.string.share);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }



        AdRequest adRequest = new AdRequest.Builder().build();

        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        progressBar = findViewById(R.id.progressBar);

        mainFab = findViewById(R.id.fab);
        shareFab = findViewById(R.id.fab1);
        saveFab = findViewById(R.id.fab2);
        saveCurrentFab = findViewById(R.id.fab3);

        fabOpenAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotateForwardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        // All four buttons share one listener, and onClick tells them apart by view id.
        mainFab.setOnClickListener(this);
        shareFab.setOnClickListener(this);
        saveFab.setOnClickListener(this);
        saveCurrentFab.setOnClickListener(this);



        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);

        // The launch ad is requested before the pager exists and appears over it once it loads.
        loadInterstitialAd(launchString);


        context = this;
        viewPager = findViewById(R.id.vPager);
        pagerAdapter = new WallpaperPagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);

        // Defaults to page 0 when the activity is started without the extra.
        int startPosition = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(startPosition);
        // The listener is added after setCurrentItem, so the initial jump to startPosition does
        // not count as a selection and cannot trigger an ad.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pageChangeCount++;
                // Tests the selected page index, not the count: pages 0, 12, 24 and 36 each load
                // an ad, whichever direction the user swipes to reach them.
                if (i % 12 == 0) loadInterstitialAd(countString);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The banner listener only logs its events.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }
        });

    }

    /**
     * The immersive flags are reapplied in onStart, onRestart, onResume and onStop, so the
     * activity returns to full screen each time it comes back into view.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    /**
     * Each call builds a new interstitial for the given ad unit id and starts loading it. Because
     * the listener shows the ad from onAdLoaded, every successful load ends with a full-screen ad.
     */
    public void loadInterstitialAd(String adUnitId) {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                MainActivity.this.mInterstitialAd.show();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }
        });
    }

    /**
     * Writes the bitmap as a PNG, a lossless format, so the quality argument of 100 does not
     * change the output. Returns false when compression fails or when the file cannot be opened,
     * since the IOException is caught and the flag stays false.
     */
    public boolean saveBitmapToFile(File file, Bitmap captureView) {
        boolean isCompressed = false;
        try {
            FileOutputStream outstr = new FileOutputStream(file);
            isCompressed = captureView.compress(Bitmap.CompressFormat.PNG, 100, outstr);
            if (isCompressed) Log.w("image manager", "Compression success");
            outstr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isCompressed;
    }

    // Draws the view, with its background, into a new bitmap.
    private Bitmap captureView(View view) {
        // Uses the view's current laid-out size; a view that has not been measured has zero width,
        // and createBitmap rejects a zero size.
        Bitmap captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(captureBitmap);

        // Drawing the background on the canvas
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null) {
            // has background drawable, then draw it on the canvas
            backgroundDrawable.draw(canvas);
        } else {
            // does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }

        // draw the view on the canvas
        view.draw(canvas);
        return captureBitmap;
    }

    /**
     * Names look like prefix_dd-MM-yyyy-hh-mm-ss.ext, for example player_ followed by the time and
     * .png. hh is a 12-hour field with no AM/PM marker, and two calls in the same second return
     * the same path, so the second write replaces the first file.
     */
    public static File createImageFile(String prefix, String ext) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss");
        return new File(
                getWallpaperDirectory(), prefix + "_" + dateFormat.format(new Date()) + "." + ext);
    }




    /**
     * The only startActivityForResult shown is the share chooser, request code 100. This loads the
     * share ad and hides the progress bar whatever the request code or result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadInterstitialAd(shareString);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Used by the third button. It adds the drawable's bitmap to MediaStore, titled with the
     * current Unix time in seconds, then sends ACTION_ATTACH_DATA so the user can pick an app to
     * use the image, for example as a wallpaper. Without the permission it only asks for it, and
     * the user has to tap again.
     */
    private void saveImage(ImageView vw) {
        if (hasStoragePermission()) {
            Bitmap bitmap = ((BitmapDrawable) vw.getDrawable()).getBitmap();
            Log.d("MainActivity", "saveImage: ");
            String path = MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    bitmap,
                    System.currentTimeMillis() / 1000 + "",
                    ""
            );
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.parse(path), "image/jpeg");
            intent.putExtra("mimeType", "image/jpeg");
            startActivity(intent);
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab1:
                new ShareImageTask().execute();
                break;
            case R.id.fab2:
                // Runtime permissions exist only from API 23, so older versions save directly. The
                // third button checks the permission through saveImage on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        new SaveImageTask().execute("");
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    new SaveImageTask().execute("");
                }
                break;
            case R.id.fab3:
                // Reads the view the pager last reported as its primary item.
                saveImage(pagerAdapter.currentView.findViewById(R.id.imgWallpaper));
                break;
            case R.id.fab:
                openMarketPage();
                break;
        }
    }

    /**
     * Saves the visible wallpaper into MediaStore and as a PNG under Pictures/OWallpaper, then
     * shows a dialog that says whether both were saved.
     */
    private class SaveImageTask extends AsyncTask<String, String, String> {
        ImageView imageView;
        Bitmap viewBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The ImageView is read and drawn here on the UI thread, so the background step works
            // on the page that was visible at the tap.
            imageView = pagerAdapter.currentView.findViewById(R.id.imgWallpaper);
            viewBitmap = captureView(imageView);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The full-resolution drawable bitmap goes to MediaStore, while viewBitmap, a render
            // at on-screen size, becomes the PNG file.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            Log.d("MainActivity", "saveImage: ");
            String path = MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    bitmap,
                    System.currentTimeMillis() / 1000 + "",
                    ""
            );

            File player = createImageFile("player", "png");
            boolean saved = saveBitmapToFile(
                    player,
                    viewBitmap);
            // The PNG is registered in the gallery only after it has been written.
            if (saved) addImageToGallery(player.getAbsolutePath(), MainActivity.this);
            // Success requires both stores. If insertImage returns null, the dialog says "Image
            // not saved" even when the PNG was written.
            return path != null && saved ? path : null;
        }

        protected void onPostExecute(String imgPath) {
            super.onPostExecute(imgPath);
            progressBar.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog is not cancelable, so it closes only through Ok, which also loads the
            // count ad.
            builder.setCancelable(false);
            builder.setMessage(imgPath != null ? "Image saved successfully" : "Image not saved");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    loadInterstitialAd(countString);
                }
            });

            builder.show();
        }

    }

    private class ShareImageTask extends AsyncTask<String, String, String> {
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ImageView imageView = pagerAdapter.currentView.findViewById(R.id.imgWallpaper);
            // The bitmap is taken on the UI thread here, so the background step encodes the page
            // that was visible at the tap.
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The file name is fixed from the image_name resource, so each share overwrites
                // the previous file. If getExternalCacheDir returns null, opening the stream fails
                // and the catch below reports the failure.
                File file = new File(context.getExternalCacheDir(),
                        getString(R.string.image_name) + ".png");
                FileOutputStream fOut = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                file.setReadable(true, false);
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.putExtra(Intent.EXTRA_TEXT, "Download Transformer Wallpaper App : https://play.google.com/store/apps/details?id=" + getPackageName());

                intent.setType("image/png");
                // Request code 100. The progress bar is hidden in onActivityResult, or in
                // onPostExecute when sharing fails.
                startActivityForResult(Intent.createChooser(intent, "Share Image via"), 100);


            } catch (Exception e) {
                e.printStackTrace();
                // The exception text serves only as a non-null failure marker for onPostExecute.
                return e.toString();
            }
            // Null means the chooser was started; the progress bar stays visible until
            // onActivityResult.
            return null;
        }

        protected void onPostExecute(String imgPath) {
            super.onPostExecute(imgPath);
            if (imgPath != null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Image not shared", Toast.LENGTH_LONG).show();
            }
        }

    }



    //Internal methods
    private void openMarketPage() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);

        marketIntent.setData(Uri.parse("market://search?q=pub:\"Example Apps\""));
        startActivity(marketIntent);
    }

    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private void requestStoragePermission() {

        // After an earlier denial only a toast is shown and no permission dialog appears. Request
        // code 1 matches the case in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        switch (requestCode) {
            case 1: {

                // The result is only logged. A grant does not resume the save that asked for it,
                // so the user must tap again; an interrupted request arrives with empty
                // grantResults and takes the denied branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");

                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
        }
    }

    /**
     * Resolves to Pictures/OWallpaper on shared storage. mkdirs returns false both when the folder
     * already exists and when it cannot be created, so isDirectory separates the two cases. On
     * failure the path is still returned, and saveBitmapToFile then fails to open it and returns
     * false.
     */
    private static File getWallpaperDirectory() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "/" + "OWallpaper");
        if (!file.mkdirs()) {
            if (!file.isDirectory()) {
                Log.e("mkdir", "Directory not created");
            }
        }
        return file;
    }

    /**
     * Adds a MediaStore row whose DATA column is the given PNG file's path. From Android 10
     * MediaStore refuses a DATA value from apps, so there no row is added.
     */
    public static void addImageToGallery(final String filePath, final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;

        ContentValues values = new ContentValues();

        // DATE_TAKEN is in milliseconds since the epoch, which is what System.currentTimeMillis
        // returns.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


}
