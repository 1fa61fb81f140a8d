/*
 * Shows the page named by the "url" extra in a WebView under a title bar taken from the "title"
 * extra, with AdBlockWebViewClient handling page loads. Tapping the title shows an interstitial
 * unless the product is purchased; onAdClose then re-enables the title and finishes. The home
 * button finishes with RESULT_HOME_CODE so the caller can tell it apart from a normal close.
 */
package com.eltefen.codebhak.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.DataLoader.ShowInterestical
import com.eltefen.codebhak.R
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.interfaces.CloseAdListener
import com.eltefen.codebhak.utils.AdBlockWebViewClient
import kotlinx.android.synthetic.main.activity_browser.*
import java.io.InputStream

class BrowserActivity : AppCompatActivity(), CloseAdListener {

    /**
     * Stays null when the product is purchased, so it is used only on the unpurchased path.
     */
    private var showInterestical: ShowInterestical? = null
    /**
     * Re-enables the title disabled by the tap, then closes the browser.
     */
    override fun onAdClose() {
        titleTextView.isEnabled = true
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme applies to the views inflated below.
        setTheme(Settings.sharedInstance().BROWSER_ACTIVITY_THEME)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        if(!Constant.PRODUCT_PURCHASED) {
            showInterestical = ShowInterestical(this, this)
        }
        rootLayout.setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        val title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        // Prefixing "" turns a missing title into the text "null" instead of failing.
        titleTextView.text = "" + title
        val webSettings: WebSettings = webView.getSettings();
        webSettings.javaScriptEnabled = true;
        webView.isVerticalScrollBarEnabled = false
        webView.loadUrl(url!!)
        webView.setWebViewClient(AdBlockWebViewClient());
        titleTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!Constant.PRODUCT_PURCHASED) {
                    showInterestical!!.show()
                } else {
                    finish()
                }
                // Blocks further taps while the interstitial is up, so it cannot be shown twice.
                titleTextView.isEnabled = false
            }
        })
        home.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Lets the caller tell a home press apart from back or the title tap.
                setResult(RESULT_HOME_CODE)
                finish()
            }
        })
    }

    /*
             The browser controller
             - keeps every navigation inside the same WebView.
             */
    private inner class WebViewController : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url) // simple redirect
            return true
        }

    }

    /**
     * Wraps the stream as a plain-text UTF-8 response.
     */
    private fun getTextWebResource(data: InputStream): WebResourceResponse {
        return WebResourceResponse("text/plain", "UTF-8", data)
    }

    companion object {
        const val RESULT_HOME_CODE = 222;
    }

}
