/*
 * Shows the tutorial as a swipeable pager of full-screen images, with a button on the last page
 * that reports completion to the server. onCreate sets up the views, the analytics tracker and the
 * screen size. onResume rebuilds the scaled bitmaps, the adapter and the page listener each time
 * it runs. The button starts completeTutorial, whose background task stores the server reply in
 * the shared status field for onPostExecute to read on the UI thread. A reply of "1" opens
 * MainActivity and closes this screen. Any other reply shows a toast, and no connection shows a
 * dialog whose button closes the screen.
 */
package com.telvarix.radaralert.activityes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.telvarix.radaralert.Adapters.MyPagerAdapter;
import com.telvarix.radaralert.R;
import com.telvarix.radaralert.application.AnalyticsApplication;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.dialogs.DialogAlert;
import com.telvarix.radaralert.utils.Settings;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class Tutorial extends Activity {

    private Context context;

    private Button btn;

    private ViewPager mViewPager;

    private int currentPage;

    private DisplayMetrics mDisplayMetrics;

    /**
     * Scaled page images handed to the pager adapter; the list is refilled on each resume.
     */
    private List<Bitmap> mListBitmap;

    /**
     * Written by completeTutorial's background thread and read afterwards in onPostExecute on the
     * UI thread; stays null when the request fails.
     */
    private String status = null;

    private Tracker mTracker;

    /**
     * Drawable ids in page order; the page listener treats index 4, the last of these five, as the
     * final page.
     */
    private int[] res = {R.drawable.pic0, R.drawable.pic1, R.drawable.pic2,
                        R.drawable.pic3, R.drawable.pic4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        context = this;
        mViewPager   = (ViewPager) findViewById(R.id.viewPager);
        btn = (Button) findViewById(R.id.btn);
        // Hidden until the last page is selected, so the tutorial can't be completed from earlier
        // pages.
        btn.setVisibility(View.GONE);
        // Screen size in pixels, measured once here and used in onResume as the target size for
        // every page image.
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
        mListBitmap = new ArrayList<Bitmap>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied first so that returning to the activity does not append a second copy of every
        // page.
        mListBitmap.clear();
        for (int i:res) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, i);
            if (bitmapDrawable != null) {
                Bitmap b = bitmapDrawable.getBitmap();
                // Each image is stretched to exactly the screen's width and height, ignoring its
                // own aspect ratio; false turns off filtering. A null drawable is skipped, so the
                // pager then holds fewer than five pages.
                Bitmap bitSize = Bitmap.createScaledBitmap(b, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, false);
                mListBitmap.add(bitSize);
            }
        }
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(context, mListBitmap);
        mViewPager.setAdapter(myPagerAdapter);
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.Action))
                .setAction(getString(R.string.Share))
                .build());
        // Removing the old listeners first keeps repeated onResume calls from stacking listeners
        // that would each react to page changes.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
                    // freeing up some memory
                    System.gc();
            }

            @Override
            public void onPageSelected(int position) {
                 currentPage = position;
                // Only position 4 shows the button; moving back to any earlier page hides it
                // again. The click listener is set again on each visit to that page.
                if (currentPage == 4) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setFirstTime(false) runs right after the task is started, without
                            // waiting for the server's reply.
                            completeTutorial();
                            Settings
                                    .s
                                    .setFirstTime(false);
                        }
                    });
                } else {
                    btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
    }

    public void completeTutorial(){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                status = new RadarAlertAPI(context).completeTutorial();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Checked after the request returns; with no active connection the dialog is shown
                // instead of a toast, whatever status holds.
                if(isNetworkAvailable(context)) {
                    if (status != null) {
                        // Example: a reply of "1" opens MainActivity and finishes this activity,
                        // so back does not return to the tutorial; "0" and null both show the same
                        // CannotConnectToDb toast.
                        if (status.equals("1")) {
                            Intent intent = new Intent(Tutorial.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast
                                    .makeText(context ,
                                            getResources()
                                                    .getString(R.string.CannotConnectToDb),
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast
                                .makeText(context,
                                        getResources()
                                                .getString(R.string.CannotConnectToDb),
                                        Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    dialog(getResources().getString(R.string.checkInternetConnection));
                }
            }
        }.execute();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * True only when there is an active network and it reports connected; with no active network,
     * isConnected is never called.
     */
    public boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return  connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    private void dialog(String msg){
        final DialogAlert dialog = new DialogAlert(context, msg, false);
        // Window features have to be requested before the dialog's content is set, so this call
        // comes before show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // Back and touches outside both leave the dialog open, so its button is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getBtnPozitive().setText(R.string.btnCancelok);
        dialog.getBtnPozitive().setTextColor(ContextCompat.getColor(this, R.color.white));
        // The button dismisses the dialog and also finishes the activity, leaving the tutorial
        // without completing it.
        dialog.getBtnPozitive().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
