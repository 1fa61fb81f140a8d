/*
 * Stateless helpers in a companion object, called from elsewhere in the app. They cover choosing a
 * camera preview ratio, a tap animation, ad slot arithmetic for phrase lists, capturing a view as
 * a bitmap, connectivity and language checks, and dialogs. The functions do not call one another.
 * Those that touch Settings.sharedInstance() read or flip shared app state: the main color, the
 * loading animation and the language mode. initKeyboard leaves a layout listener attached to the
 * view tree after it returns.
 */
package com.eltefen.codebhak.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.camera.core.AspectRatio
import androidx.constraintlayout.widget.ConstraintLayout

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.models.Phrase

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class Utils {

    companion object {
        /**
         * Picks whichever of 4:3 or 16:9 is closer to the long side divided by the short side, so
         * orientation does not matter and a tie goes to 4:3. For example, 1920x1080 gives 1.778,
         * which is 0.444 from 4:3 and 0 from 16:9, so the result is RATIO_16_9. If one side is 0,
         * the ratio becomes infinite, both distances are infinite, the <= test holds, and the
         * result is RATIO_4_3.
         */
        fun aspectRatio(width: Int, height: Int): AspectRatio {
            val previewRatio = max(width, height).toDouble() / min(width, height)
            if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
                return AspectRatio.RATIO_4_3
            }
            return AspectRatio.RATIO_16_9
        }

        /**
         * Each single-value ObjectAnimator starts from the view's current scale. With REVERSE and
         * repeatCount 1 it shrinks to 60% in 100 ms and then returns to the starting scale in
         * another 100 ms, a 200 ms pulse on both axes together.
         */
        fun animateView(view: View) {
            val scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 0.6f)
            val scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 0.6f)
            scaleDownX.duration = 100
            scaleDownY.duration = 100

            scaleDownX.repeatMode = ValueAnimator.REVERSE
            scaleDownY.repeatMode = ValueAnimator.REVERSE

            scaleDownX.repeatCount = 1
            scaleDownY.repeatCount = 1

            val scaleDown = AnimatorSet()
            scaleDown.playTogether(scaleDownX, scaleDownY)

            scaleDown.start()
        }

        /**
         * Returns how many ad slots to add to a list of phrasesSize items. Empty, negative and any
         * size not above LIST_AD_DELTA all give 0.
         */
        fun getAdditionalCount(phrasesSize: Int): Int {
            if (phrasesSize == 0) {
                return 0
            } else if (phrasesSize > Constant.LIST_AD_DELTA) {
                var count = phrasesSize / Constant.LIST_AD_DELTA
                // Corrects the first count by the number of multiples of 10 crossed when the list
                // grows by that count. For example, if the first step gave 3 for 58 phrases, this
                // adds 61/10 - 58/10 = 1, returning 4.
                count += (phrasesSize + count) / 10 - phrasesSize / 10
                return count
            }
            return 0
        }

        /**
         * Uses the standard dp scale, where 160 dpi is one pixel per dp. For example, 10 dp at 480
         * dpi gives 10 * 480 / 160 = 30 px.
         */
        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return dp * metrics.densityDpi / 160
        }

        fun bitmapToDrawable(bitmap: Bitmap, context: Context): Drawable {
            return BitmapDrawable(context.resources, bitmap)
        }

        /**
         * Bitmap.createBitmap throws when width or height is 0, so this must run after the view
         * has been laid out. The background, or white when there is none, is painted first so that
         * view.draw composites on top of it.
         */
        fun getBitmapFromView(view: View): Bitmap? {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return bitmap
        }

        /**
         * Ad slots are the positive multiples of LIST_AD_DELTA. The first check keeps position 0
         * from counting, even though 0 % LIST_AD_DELTA is 0.
         */
        fun isAdPosition(position: Int): Boolean {
            return position >= Constant.LIST_AD_DELTA && position % Constant.LIST_AD_DELTA == 0
        }

        /**
         * The answer depends only on the transport type of the active network; no reachability
         * probe is made. No active network, or any other transport such as Bluetooth or VPN alone,
         * yields false.
         */
        fun isInternetAvailable(context: Context): Boolean {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 23 and above use NetworkCapabilities, while older releases fall back to the
            // NetworkInfo type constants, which cover the same three kinds of link.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val actNw = connMgr.activeNetwork ?: return false
                val nwCapabilities = connMgr.getNetworkCapabilities(actNw) ?: return false
                return nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                val nwInfo = connMgr.activeNetworkInfo ?: return false
                return nwInfo.type == ConnectivityManager.TYPE_WIFI || nwInfo.type == ConnectivityManager.TYPE_MOBILE || nwInfo.type == ConnectivityManager.TYPE_ETHERNET
            }
        }


        /**
         * Exact, case-sensitive membership test against the countries_in_latin string array
         * resource.
         */
        fun isLanguageLatin(languageName: String, context: Context): Boolean {
            return context.resources.getStringArray(R.array.countries_in_latin).contains(languageName)
        }

        /**
         * Exact, case-sensitive match against a fixed list of codes. An empty string, different
         * casing or any code not listed returns false.
         */
        fun isSupportLanguage(lang: String): Boolean {
            return lang.equals(
                "afr") || lang.equals("ara") || lang.equals("asm") || lang.equals("aze") || lang.equals(
                "aze_cyrl") || lang.equals("bod") || lang.equals("bos") || lang.equals(
                "cat") || lang.equals("ceb") || lang.equals("ces") || lang.equals(
                "chi_sim") || lang.equals("chi_tra") || lang.equals("chr") || lang.equals(
                "cym") || lang.equals("dan") || lang.equals("dan_frak") || lang.equals(
                "deu") || lang.equals("deu_frak") || lang.equals("dzo") || lang.equals(
                "eng") || lang.equals("enm") || lang.equals("epo") || lang.equals(
                "equ") || lang.equals("est") || lang.equals("eus") || lang.equals(
                "fin") || lang.equals("fra") || lang.equals("frk") || lang.equals(
                "frm") || lang.equals("gle") || lang.equals("glg") || lang.equals(
                "grc") || lang.equals("hat") || lang.equals("hrv") || lang.equals(
                "hun") || lang.equals("iku") || lang.equals("ind") || lang.equals(
                "isl") || lang.equals("ita") || lang.equals("ita_old") || lang.equals(
                "jav") || lang.equals("kat_old") || lang.equals("kaz") || lang.equals(
                "khm") || lang.equals("kir") || lang.equals("lao") || lang.equals("lat") || lang.equals(
                "lav") || lang.equals("lit") || lang.equals("mal") || lang.equals(
                "mlt") || lang.equals("msa") || lang.equals("nld") || lang.equals(
                "nor") || lang.equals("ori") || lang.equals("osd") || lang.equals(
                "pol") || lang.equals("por") || lang.equals("pus") || lang.equals(
                "ron") || lang.equals("san") || lang.equals("slk") || lang.equals(
                "slk_frak") || lang.equals("slv") || lang.equals("spa") || lang.equals(
                "spa_old") || lang.equals("sqi") || lang.equals("srp_latn") || lang.equals(
                "swa") || lang.equals("swe") || lang.equals("syr") || lang.equals(
                "tel") || lang.equals("tgk") || lang.equals("tgl") || lang.equals(
                "tha") || lang.equals("tir") || lang.equals("tur") || lang.equals(
                "uig") || lang.equals("uzb") || lang.equals("uzb_cyrl") || lang.equals(
                "vie")
        }
        /**
         * Counts phrases whose isVisible is false. An empty list gives 0.
         */
        fun goingItems(phrases: List<Phrase>): Int {
            return phrases.count { !it.isVisible }
        }

        /**
         * builder.show() both creates and displays the dialog, so the window tweaks below are
         * applied to an already showing dialog. The transparent window background lets the
         * inflated layout's own shape show instead of the default dialog frame.
         */
        fun showPurchasedAlert(layoutInflater: LayoutInflater, context: Context){
            val alertView = layoutInflater.inflate(R.layout.alert_already_removed, null)
            alertView.findViewById<TextView>(R.id.title).setTextColor(Settings.sharedInstance().MAIN_COLOR)


            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setView(alertView)
            val dialog = builder.show()
            val window = dialog.window
            if (window != null) {
                dialog.setCancelable(true)
                window.attributes.windowAnimations = R.style.DialogAnimation
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        /**
         * Toggles the shared language mode. Any current value other than MODE_ANOTHER_TO_MAIN
         * becomes MODE_ANOTHER_TO_MAIN.
         */
        fun switchLanguage(){
            Settings.sharedInstance().mModeLanguage =
                if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_ANOTHER_TO_MAIN) ModeLanguage.MODE_MAIN_TO_ANOTHER
                else ModeLanguage.MODE_ANOTHER_TO_MAIN
        }

        /**
         * The dialog is made non-cancelable, so the caller that passed it in must dismiss it.
         * LOADING_ANIMATION has to be an animation-list drawable, or the cast below throws
         * ClassCastException. A dialog without a window makes the !! throw.
         */
        fun showLoadingDialog(dialog: Dialog, activity: Activity) {
            val mInflater = activity.layoutInflater
            val defaultAlertView = mInflater.inflate(R.layout.alert_loading, null) as ConstraintLayout
            dialog.setContentView(defaultAlertView)
            val loadingAlert = defaultAlertView.findViewById<ImageView>(R.id.loadingAlert)
            loadingAlert.setBackgroundResource(Settings.sharedInstance().LOADING_ANIMATION)
            val frameAnimation = loadingAlert.background as AnimationDrawable
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Starting the frame animation from the show listener runs it only once the dialog's
            // window is on screen.
            dialog.setOnShowListener { frameAnimation.start() }
            dialog.show()
        }

        /**
         * Treats the keyboard as open when the visible window frame is more than 15% shorter than
         * the root view, and then shows a spacer 32% of the root height tall. For example, a 2000
         * px root with a 1200 px visible frame gives a diff of 800 > 300, so the spacer becomes
         * 640 px. Each call adds another listener, and none is removed.
         */
        fun initKeyboard(contentView: View) {
            val emptySpaceLinearLayout = contentView.findViewById<LinearLayout>(R.id.emptySpaceLinearLayout)
            contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()
                    contentView.getWindowVisibleDisplayFrame(r)
                    val heightDiff: Int = contentView.rootView.height - (r.bottom - r.top)
                    if (heightDiff > 0.15 * contentView.rootView.height) { // a large height difference means the keyboard is shown

                        // Setting layoutParams triggers a new layout pass, which fires this
                        // listener again. The visibility checks make repeat passes return early
                        // instead of resetting the spacer on every pass.
                        if (emptySpaceLinearLayout.visibility != View.VISIBLE){
                            emptySpaceLinearLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (contentView.rootView.height * 0.32).toInt())
                            emptySpaceLinearLayout.visibility = View.VISIBLE
                        } else return
                    } else {

                        if (emptySpaceLinearLayout.visibility == View.VISIBLE){
                            emptySpaceLinearLayout.visibility = View.GONE
                        } else return
                    }
                }
            })


        }

        /**
         * Request code for the voice search activity result. It must differ from other request
         * codes handled by the same activity.
         */
        const val VOICE_SEARCH_REQUEST_CODE = 6660
    }
}
