/*
 * Shows one banner ad that every AdFragment shares through the companion object, with keywords
 * taken from Settings. onActivityCreated builds the keyword text and, only if no shared banner
 * exists yet, creates it hidden and starts a load through loadAdView. onResume moves the banner
 * out of any earlier RelativeLayout parent into this fragment's container, onPause pauses it, and
 * onDestroy destroys it only when it was built on this fragment's activity. A failed load hides
 * the banner and waits for Connectivity to report a connection before loading again on the UI
 * thread.
 */
package com.eltefen.codebhak

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.init.Connectivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdFragment : Fragment() {

    /**
     * Keyword text sent with each ad request; it is rebuilt in onActivityCreated before any load
     * starts.
     */
    private var Keyword: String? = null

    /**
     * Clears the shared banner instead of loading when there is no activity or no connection, so
     * the next onActivityCreated builds a fresh one.
     */
    private fun loadAdView() {
        if (activity == null) {
            mAdView = null
            return
        }
        if (!Connectivity.isConnected(activity!!)) {
            mAdView = null
            return
        }
        val adRequest =
            AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addKeyword(Keyword).build()
        mAdView!!.loadAd(adRequest)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Keyword = Settings.sharedInstance().KEYWORD
        val USE_KEYWORDS = Settings.sharedInstance().USE_KEYWORD
        val CUSTOM_KEYWORDS = Settings.sharedInstance().CUSTOM_KEYWORDS
        // Keyword survives only when USE_KEYWORD is exactly "yes" and KEYWORD is non-null: with
        // USE_KEYWORD "no" and CUSTOM_KEYWORDS "shoes" the result is " shoes", and with "yes",
        // "cars" and "shoes" it is "cars shoes".
        if (USE_KEYWORDS == null || Keyword == null || USE_KEYWORDS != "yes") {
            Keyword = ""
        }
        if (CUSTOM_KEYWORDS != null && !CUSTOM_KEYWORDS.isEmpty()) {
            Keyword += " " + CUSTOM_KEYWORDS
        }
        // Only the first fragment to get here builds and loads the banner; later fragments reuse
        // it as it is, with the keywords of that first request.
        if (mAdView == null) {
            mAdView = AdView(activity!!)
            mAdView!!.adSize = AdSize.SMART_BANNER
            mAdView!!.adUnitId = Settings.sharedInstance().BANNER_ID
            // Stays hidden until onAdLoaded, so a failed or pending ad takes no space.
            mAdView!!.visibility = View.GONE
            mAdView!!.adListener = object : AdListener() {

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    mAdView!!.visibility = View.GONE
                    // Passes 10000 to the Connectivity timer; the listener stops it once a
                    // connection is reported.
                    Connectivity.startTimer(10000, activity, true)
                    Connectivity.setOnInternetConnectionListener(object :
                        Connectivity.OnInternetConnectionListener {
                        override fun onInternetConnection(isConnected: Boolean) {
                            if (isConnected) {
                                Connectivity.stopTimer()
                                // Skips the reload when the activity is gone or finishing, since
                                // loadAdView needs a live activity.
                                if (activity == null || activity!!.isFinishing) {
                                    return
                                }
                                // The reload is posted to the UI thread, where AdView calls
                                // belong.
                                activity!!.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        loadAdView()
                                    }

                                })
                            }
                        }
                    })
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    mAdView!!.visibility = View.VISIBLE
                }

            }
            loadAdView()
        }

    }

    override fun onPause() {
        if (mAdView != null) {
            mAdView!!.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // The shared banner was built on this fragment's activity, so it goes with it; the next
        // AdFragment builds a new one.
        if (mAdView != null && mAdView!!.context === activity) {
            mAdView!!.destroy()
            mAdView = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (mAdView != null) {
            mAdView!!.resume()
            try {
                // A view can have only one parent, so the banner must leave its earlier container
                // before addView below.
                if (mAdView!!.parent != null && mAdView!!.parent is RelativeLayout) {
                    (mAdView!!.parent as RelativeLayout).removeView(mAdView)
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }

            // Needs a ViewGroup with id adView in fragment_ad.
            requireView().findViewById<ViewGroup>(R.id.adView).addView(mAdView)
        }
    }

    companion object {
        /**
         * Held in the companion object, so one banner is shared by every AdFragment and is built
         * by whichever fragment first reaches onActivityCreated, until that fragment's activity
         * is destroyed.
         */
        private var mAdView: AdView? = null
    }

}
