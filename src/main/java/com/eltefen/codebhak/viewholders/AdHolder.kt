/*
 * Binds a RecyclerView row that shows a native ad, either by reusing a cached bitmap snapshot or
 * by requesting a new ad. load first looks in the shared advertisements list at the given
 * position; if that entry has a bitmap, the bitmap becomes the template's background and no
 * request is made. Otherwise an AdLoader built with the native ad unit from Settings fills the
 * template with the loaded ad. Once the template is laid out, it is captured as a bitmap and
 * appended to the list. A failed load collapses the template to zero height.
 */
package com.eltefen.codebhak.viewholders

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.models.Advertisement
import com.eltefen.codebhak.nativetemplates.NativeTemplateStyle
import com.eltefen.codebhak.nativetemplates.TemplateView
import com.eltefen.codebhak.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdHolder (convertView: View , val context: Context): RecyclerView.ViewHolder(convertView) {
    private var adLoader: AdLoader? = null
    private val template = convertView.findViewById<TemplateView>(R.id.templateView)

    fun load(advertisements: ArrayList<Advertisement>? , position : Int?){
        // A null list, a null position or a position at or past the list size all fall through to
        // a new ad request.
        if (advertisements != null && position != null && advertisements.size > position) {
            val advertisement = advertisements[position]
            if (advertisement.bitmap != null) {
                template.background = Utils.bitmapToDrawable(advertisement.bitmap , context)
                return
            }
        }

        val adLoaderBuilder = AdLoader.Builder(context, Settings.sharedInstance().VALUE_NATIVE_AD_ID)
            .forUnifiedNativeAd { ad : UnifiedNativeAd ->
                val styles = NativeTemplateStyle.Builder().withMainBackgroundColor(ColorDrawable(ContextCompat.getColor(context , android.R.color.white))).build()
                template.setStyles(styles)
                template.setNativeAd(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // The cast requires the template's parent to be a RelativeLayout; with any
                    // other parent it throws.
                    val params = template.layoutParams as RelativeLayout.LayoutParams
                    params.height = 0
                    template.layoutParams = params
                }
                override fun onAdLoaded() {
                    val params = template.layoutParams as RelativeLayout.LayoutParams
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    template.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                        override fun onGlobalLayout() {
                            // Layout passes that come before the template has a positive height
                            // are skipped, and the listener stays registered for the next pass.
                            if (template.height <= 0) {
                                return
                            }
                            // Unregistering here means the snapshot is taken only once per load.
                            template.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // Cache a snapshot of the rendered ad so later binds can reuse it
                            val advertisement = Advertisement()
                            advertisement.bitmap = Utils.getBitmapFromView(template)
                            if (advertisements != null) {
                                // The snapshot goes to the end of the list, not to the given
                                // position, so a later bind reuses it only if its index matches
                                // that bind's position.
                                advertisements.add(advertisement)
                            }
                            template.layoutParams = params
                        }
                    })
                }
            })
        adLoader = adLoaderBuilder.build()
        adLoader?.loadAd(AdRequest.Builder().build())
    }
}
