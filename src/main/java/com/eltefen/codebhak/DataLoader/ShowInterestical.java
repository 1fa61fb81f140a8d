/*
 * Loads at most one interstitial ad per instance, gated by the seconds since the time stored under
 * "time" in the "lastadshow" preferences, and displays it through show(). The ad's listener marks
 * the ad as loaded. On close, the listener stores the new time, restarts Timer's interstitial
 * countdown and calls the CloseAdListener. When nothing has loaded, show() calls that listener
 * itself, so the caller hears one close either way.
 */
package com.eltefen.codebhak.DataLoader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.eltefen.codebhak.interfaces.CloseAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

@SuppressWarnings("deprecation")
public class ShowInterestical {
    private InterstitialAd mInterstitialAdView;
    private boolean isLoaded = false ;
    /**
     * Static, so it counts across instances; only constructions that pass the time gate increment
     * it.
     */
    static int adCounter ;
    private Context mContext ;
    public ShowInterestical(Context context, final CloseAdListener closeListener) {
        // Set before the early returns, so show() can still report a close when no ad was
        // requested.
        listener = closeListener ;
        Date currentDate = new Date();
        SharedPreferences sPre = context.getSharedPreferences("lastadshow", Context.MODE_PRIVATE);
        long timeOfLastReqest = sPre.getLong("time", -1);

        // -1 means no time was ever saved. The first construction only records now and requests no
        // ad, leaving mInterstitialAdView null and isLoaded false.
        if (timeOfLastReqest == -1) {
            saveInterestitalTime(context);
            return;
        }

        // Milliseconds become whole seconds. For example, a time saved 90,000 ms ago gives 90,
        // which returns early if SYNC_TIME is 120.
        long timeBetweenReqests = (currentDate.getTime() - timeOfLastReqest) / 1000L;
        if (timeBetweenReqests < Settings.sharedInstance().SYNC_TIME) {
            return;
        }

        mContext = context ;
        mInterstitialAdView = new InterstitialAd(context);
        String interesticalId = Settings.sharedInstance().INTERESTICAL_ID;
        String keyword = Settings.sharedInstance().KEYWORD;
        String use_keyword = Settings.sharedInstance().USE_KEYWORD;
        String customKeywords = Settings.sharedInstance().CUSTOM_KEYWORDS;
        // The configured keyword is kept only when USE_KEYWORD is exactly "yes". Custom keywords
        // are then appended after a space, so "" and "a b" give " a b".
        if(use_keyword == null || keyword == null || !use_keyword.equals("yes"))
        {
            keyword = "";
        }
        if( customKeywords != null && !customKeywords.isEmpty() ) {
            keyword = keyword + " " + customKeywords;
        }

        adCounter ++;
        // Every fourth ad requested uses the rewarded video unit ID, and the counter then restarts
        // at 0.
        if( adCounter == 4 ) {
            mInterstitialAdView.setAdUnitId(Settings.sharedInstance().REWARDED_VIDEO_AD_ID);
            adCounter = 0 ;

        } else {
            mInterstitialAdView.setAdUnitId(interesticalId);
        }

        mInterstitialAdView.loadAd(new AdRequest.Builder().addKeyword(keyword).build());
        mInterstitialAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Timer.settings.ActivateActiveTimeInterestical() ;
            }

            @Override
            public void onAdLoaded()
            {
                isLoaded = true;
            }

            @Override
            public void onAdClosed() {
                // Saving the close time makes the next construction's gate count from here.
                saveInterestitalTime(mContext);
                Timer.settings.ActivateActiveTimeInterestical();
                closeListener.onAdClose();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Timer.settings.ActivateActiveTimeInterestical();
            }
        });
    }


    private CloseAdListener listener;

    private void ShowInterstitialBanner() {
        if (mInterstitialAdView != null && mInterstitialAdView.isLoaded()) {
            mInterstitialAdView.show();
        }
    }

    private void saveInterestitalTime(Context context) {
        Date currentData = new Date();
        SharedPreferences sPref = context.getSharedPreferences("lastadshow", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putLong("time", currentData.getTime());
        ed.apply();
        ed.commit();
    }

    /**
     * Shows the ad 100 ms later if onAdLoaded has set isLoaded by then; else reports the close.
     */
    public void show(){
        // new Handler() binds to the calling thread's Looper, so show() must be called on a thread
        // that has one, such as the main thread.
        final Handler handler = new Handler() ;
        handler.postDelayed(new Runnable() {
            public void run() {
                if(isLoaded) {
                    ShowInterstitialBanner();
                    if (Timer.settings != null) {
                        Timer.settings.DropActiveTimeInterestical();
                    }
                } else {
                    // No ad to show: the screen closes once, as after an ad.
                    listener.onAdClose();
                }
            }
        }, 100);
    }
}
