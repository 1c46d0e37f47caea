/*
 * Shows a line chart of per-frame sizes for one media stream, built from data a background service
 * produces. onCreate either starts MetadataRetrievalService with the FrameStats from the launching
 * intent or, after recreation, redraws from the FrameStats kept in the saved state. The service
 * answers through a PendingIntent into onActivityResult, which only records analysisState and
 * graphData; onPostResume then draws the chart or shows the failure dialog. graphData is shared by
 * drawing, saving and back handling. While it holds no frames, back asks whether to stop the
 * analysis; once it has frames, back counts the graph and may show an interstitial ad before
 * finishing.
 */
package com.briderio.media_information.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.BackgroundTask;
import com.briderio.media_information.b.FramePacket;
import com.briderio.media_information.b.FrameStats;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.util.DialogHelper;
import com.briderio.media_information.service.MetadataRetrievalService;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class FrameGraphActivity extends AppCompatActivity {
    /**
     * Frame data from the service result or from saved state; it stays null until one of these
     * arrives, and onBackPressed treats null or empty frames as an analysis still running.
     */
    private FrameStats graphData = null;
    /**
     * Created once in loadAds and reused; onBackPressed shows it only after it has finished
     * loading.
     */
    private InterstitialAd interstitialAd;

    /**
     * NO_VALUE means the service is running, STATUS_FAILED that it failed (result 12), and
     * STATUS_DONE that data arrived (result 13). onPostResume reacts only to the last two, and
     * puts back STATUS_IDLE.
     */
    protected int analysisState = AppConstants.STATUS_IDLE;

    /**
     * Adds a banner to the adView container, sized by the device_type string resource, and starts
     * loading the interstitial so it can be ready by the time the user leaves the graph.
     */
    private void loadAds() {
        //If banner size is tablet sized, use tablet banner.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adView);
        AdView adView = new AdView(this);
        adView.setAdSize(getString(R.string.device_type).equals("TABLET") ? AdSize.LEADERBOARD : AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        frameLayout.addView(adView);
        AdRequest adRequest = new AdRequest
                .Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.buildAdRequestBundle())
                .build();
        adView.loadAd(adRequest);

        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        }
        if (!interstitialAd.isLoaded() || interstitialAd.isLoading()) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.buildAdRequestBundle())
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Hides the progress bar first, so it disappears on both outcomes. graphData must be non-null
     * here, because it is dereferenced without a check.
     */
    private void drawGraph() {
        findViewById(R.id.pb_loading).setVisibility(View.GONE);
        // A line needs at least two points; with 0 or 1 frame the else branch shows an error whose
        // OK button finishes the activity.
        if (graphData.frames != null && graphData.frames.size() > 1) {
            findViewById(R.id.rl_graph).setVisibility(View.VISIBLE);
            LineChart lineChart = (LineChart) findViewById(R.id.lineChart1);

            lineChart.setDrawGridBackground(false);

            i rightAxis = lineChart.getAxisRight();
            rightAxis.c(false);

            lineChart.setDescription(null);

            // enable touch gestures
            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(true);

            lineChart.setPinchZoom(true);

            h xAxis = lineChart.getXAxis();
            xAxis.a(false);
            xAxis.a(h.a_2.BOTTOM);
            xAxis.b(true);
            xAxis.d(true);
            // The axes are given 0 and graphData.duration here, and graphData's min and max frame
            // sizes below, so the service must fill those fields along with frames.
            xAxis.a(0.0F);
            xAxis.b(graphData.duration);

            i leftAxis = lineChart.getAxisLeft();
            leftAxis.d(false);

            leftAxis.b(graphData.maxFrameSize);
            leftAxis.a(graphData.minFrameSize);

            leftAxis.a(i.b.OUTSIDE_CHART);

            ArrayList<com.github.mikephil.charting.g.b.e> dataSets = new ArrayList<com.github.mikephil.charting.g.b.e>();

            // Separate series per picture type (I, P, B)
            if (graphData.video) {
                ArrayList<com.github.mikephil.charting.d.i> iValues = new ArrayList<com.github.mikephil.charting.d.i>();
                ArrayList<com.github.mikephil.charting.d.i> pValues = new ArrayList<com.github.mikephil.charting.d.i>();
                ArrayList<com.github.mikephil.charting.d.i> bValues = new ArrayList<com.github.mikephil.charting.d.i>();

                // Each frame is assigned by its pictureType, compared case-insensitively. Any
                // other type is left out of the chart, and pictureType must be non-null for video
                // frames.
                for (FramePacket frame : graphData.frames) {
                    if (frame.pictureType.equalsIgnoreCase("I"))
                        iValues.add(new com.github.mikephil.charting.d.i(frame.ptsTime, frame.size));
                    else if (frame.pictureType.equalsIgnoreCase("P"))
                        pValues.add(new com.github.mikephil.charting.d.i(frame.ptsTime, frame.size));
                    else if (frame.pictureType.equalsIgnoreCase("B"))
                        bValues.add(new com.github.mikephil.charting.d.i(frame.ptsTime, frame.size));
                }

                if (iValues.size() > 1) {
                    k frames = new k(iValues, "I Frames");
                    frames.b(Color.parseColor("#DF695E"));
                    frames.d(false);
                    frames.c(false);
                    frames.f(Color.parseColor("#DF695E"));
                    frames.b(0.5f);

                    dataSets.add(frames);
                }

                if (pValues.size() > 1) {
                    k frames = new k(pValues, "P Frames");
                    frames.b(Color.parseColor("#52E46B"));
                    frames.d(false);
                    frames.c(false);
                    frames.f(Color.parseColor("#52E46B"));
                    frames.b(0.5f);

                    dataSets.add(frames);
                }

                if (bValues.size() > 1) {
                    k frames = new k(bValues, "B Frames");
                    frames.b(Color.parseColor("#3236C1"));
                    frames.d(false);
                    frames.c(false);
                    frames.f(Color.parseColor("#3236C1"));
                    frames.b(0.5f);

                    dataSets.add(frames);
                }
            } else {
                // For an audio stream, all frames go into one series regardless of type.
                ArrayList<com.github.mikephil.charting.d.i> values = new ArrayList<com.github.mikephil.charting.d.i>();
                // The outer check already guarantees at least two frames, so this single series
                // always has two or more points and needs no size test.
                for (FramePacket frame : graphData.frames) {
                    values.add(new com.github.mikephil.charting.d.i(frame.ptsTime, frame.size));
                }

                k frames = new k(values, "Frames");
                frames.b(Color.parseColor("#3236C1"));
                frames.d(false);
                frames.c(false);
                frames.f(Color.parseColor("#3236C1"));
                frames.b(0.5f);

                dataSets.add(frames);

                lineChart.getLegend().c(false);
            }

            j data = new j(dataSets);
            data.b(false);
            data.a(false);

            lineChart.setData(data);

            lineChart.a(1000);

            lineChart.invalidate();
        } else {
            DialogHelper.showAlertWithAction(this, "",
                    getString(R.string.graph_generation_error), getString(R.string.all_ok), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
        }
    }

    /**
     * Marks the analysis as running, then starts the service with the stats to analyse. The
     * PendingIntent from createPendingResult carries MetadataRetrievalService.requestCode, so the
     * service's reply arrives in onActivityResult under that code, with resultCode 12 or 13
     * deciding the outcome.
     */
    protected void startAnalysis(FrameStats stats) {
        // Replaces any leftover DONE or FAILED state, so onPostResume waits for this run's own
        // result.
        analysisState = AppConstants.NO_VALUE;

        PendingIntent pendingResult = createPendingResult(MetadataRetrievalService.requestCode, new Intent(), 0);
        Intent intent = new Intent(this, MetadataRetrievalService.class);
        intent.putExtra(AppConstants.EXTRA_INTENT_DATA, stats);
        intent.putExtra("generateGraph", true);
        intent.putExtra("pending_result", pendingResult);
        startService(intent);
    }

    /**
     * Only records the outcome for onPostResume to act on. Result codes other than 12 and 13 leave
     * analysisState unchanged, so the screen keeps waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MetadataRetrievalService.requestCode) {
            switch (resultCode) {
                case 12:
                    analysisState = AppConstants.STATUS_FAILED;
                    break;
                case 13:
                    analysisState = AppConstants.STATUS_DONE;
                    // For result 13, data must be non-null and carry the FrameStats under
                    // EXTRA_INTENT_DATA; a missing extra leaves graphData null when drawGraph
                    // runs.
                    graphData = (FrameStats) data.getSerializableExtra(AppConstants.EXTRA_INTENT_DATA);
                    break;
            }
        }
    }

    /**
     * Without frames the analysis counts as unfinished, so leaving needs confirmation. With
     * frames, the graph is counted and the activity finishes, possibly after an interstitial.
     */
    @Override
    public void onBackPressed() {
        if (graphData == null || graphData.frames == null || graphData.frames.size() <= 0) {
            DialogHelper.showChoiceDialog(this, "", getString(R.string.stop_graph_confirmation),
                    getString(R.string.all_yes), getString(R.string.all_no), "",
                    new BackgroundTask() {
                        @Override
                        public void run() {
                            // Sends a broadcast with only the action "stop" set, for a receiver
                            // listening for it to end the analysis, then closes the screen.
                            Intent intent = new Intent();
                            intent.setAction("stop");
                            FrameGraphActivity.this.sendBroadcast(intent);
                            FrameGraphActivity.this.finish();
                        }
                    }, null, null, false);
        } else {
            // The counter goes up on every back press that leaves a finished graph, whether or not
            // an ad is then shown.
            int totalGraphCreated = (int) AppUtils.getPreference(AppConstants.PREF_TOTAL_GRAPH_CREATED, 0);
            AppUtils.putPreference(AppConstants.PREF_TOTAL_GRAPH_CREATED, ++totalGraphCreated);

            if ("lite".startsWith(AppConstants.FLAVOR_LITE)) {
                // The count is incremented before this test, so the ad is due on every second
                // graph. Counts 1, 3 and 5 finish directly, while 2, 4 and 6 show the ad if it has
                // loaded and otherwise finish without it.
                if (totalGraphCreated > 1 && totalGraphCreated % 2 == 0 &&
                        interstitialAd != null && interstitialAd.isLoaded()) {
                    // finish is called from both callbacks, so the activity ends as soon as the ad
                    // opens.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            FrameGraphActivity.this.finish();
                        }

                        @Override
                        public void onAdOpened() {
                            FrameGraphActivity.this.finish();
                        }
                    });

                    interstitialAd.show();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frames_graph_activity);

        // A fresh launch starts the service only if the intent carries FrameStats. On recreation,
        // the graph is redrawn from saved data, if the service had delivered it, and the service
        // is not restarted.
        if (savedInstanceState == null) {
            if (getIntent().getSerializableExtra(AppConstants.EXTRA_INTENT_DATA) != null) {
                FrameStats data = (FrameStats) getIntent().getSerializableExtra(AppConstants.EXTRA_INTENT_DATA);
                startAnalysis(data);
            }
        } else {
            graphData = (FrameStats) savedInstanceState.getSerializable(AppConstants.EXTRA_INTENT_DATA);
            if (graphData != null)
                drawGraph();
        }

        // The on-screen button goes through onBackPressed, so it gets the same stop confirmation
        // and ad handling as the system back key.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if ("lite".startsWith(AppConstants.FLAVOR_LITE)) {
            loadAds();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // onActivityResult runs before resume, so the state it set is acted on here, once: the
        // state is cleared, so a later resume neither redraws nor shows the dialog again.
        if (analysisState == AppConstants.STATUS_DONE) {
            analysisState = AppConstants.STATUS_IDLE;
            drawGraph();
        } else if (analysisState == AppConstants.STATUS_FAILED) {
            analysisState = AppConstants.STATUS_IDLE;
            // The OK action finishes the activity, just as drawGraph does when there are too few
            // frames.
            DialogHelper.showAlertWithAction(this, "",
                    getString(R.string.graph_generation_error), getString(R.string.all_ok), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only delivered FrameStats is saved. analysisState is not saved, so a recreated activity
        // starts again from its initial STATUS_IDLE.
        if (graphData != null)
            outState.putSerializable(AppConstants.EXTRA_INTENT_DATA, graphData);
    }
}
