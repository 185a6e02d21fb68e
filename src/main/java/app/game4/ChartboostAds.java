package app.game4;

import android.app.Activity;
import android.util.Log;

import com.ralronix.poconghunter3.AdManager;

import h2.c_2;

import j2.b_2;
import j2.d_2;

public class ChartboostAds extends AdManager {

    private final c_2 chartboost;

    public ChartboostAds(String debugTag) {
        Log.d("ChartboostAds", "init");
        chartboost = new c_2(debugTag, new i2.c_2() {

            @Override
            public void a(j2.f_2 impressionEvent) {
                Log.d("ChartboostAds", "onImpressionRecorded");
            }

            @Override
            public void b(j2.i_2 showEvent, j2.h_2 showError) {
                Log.d("ChartboostAds", "onAdShown");
            }

            @Override
            public void c(j2.e_2 dismissEvent) {
                Log.d("ChartboostAds", "onAdDismiss");

                loadAd();
            }

            @Override
            public void d(b_2 loadEvent, j2.a_2 loadError) {
                Log.d("ChartboostAds", "onAdLoaded");
            }

            @Override
            public void e(j2.i_2 showEvent) {
                Log.d("ChartboostAds", "onAdRequestedToShow");
            }

            @Override
            public void f(d_2 clickEvent, j2.c_2 clickError) {
                Log.d("ChartboostAds", "onAdClicked");
            }

        }, null);


        loadAd();
    }

    @Override
    protected boolean isReady() {
        return chartboost.g();
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            chartboost.h();
        }
    }

    public void loadAd() {
        Log.d("ChartboostAds", "load");
        chartboost.d();
    }

}
