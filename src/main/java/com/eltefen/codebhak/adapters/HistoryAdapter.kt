/*
 * Shows phrases in a RecyclerView and puts a native ad row at every position divisible by six
 * unless Constant.PRODUCT_PURCHASED is set. getItemCount and getItemViewType set out the mixed row
 * layout. onCreateViewHolder picks AdHolder or HistoryViewHolder by view type, and
 * onBindViewHolder maps an adapter position back to a phrase index before
 * HistoryViewHolder.bindWord fills the row. Rows that should not show, such as hidden phrases and
 * some ad slots, stay in the count but are shrunk to zero size. Clicks and long clicks go to the
 * given ItemClickListener with the phrase and the adapter position.
 */
package com.eltefen.codebhak.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.ImageGridActivity
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.enums.SettingsEnum
import com.eltefen.codebhak.interfaces.ItemClickListener
import com.eltefen.codebhak.models.Advertisement
import com.eltefen.codebhak.models.Phrase
import com.eltefen.codebhak.utils.Utils
import com.eltefen.codebhak.viewholders.AdHolder

class HistoryAdapter(
    private val context: Context,
    var phrases: List<Phrase>,
    var itemClickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Ads indexed by ad slot: the ad row at position 6 uses index 0, position 12 uses index 1, and
     * so on.
     */
    private var advertisements = ArrayList<Advertisement>()
    /**
     * Offset subtracted from the position before deciding whether an ad slot is filled; with 0,
     * the slot at position 0 is collapsed and slots from position 6 on are loaded.
     */
    var goingItems = 0

    // Unless ads were purchased away, every sixth row is reserved for a native ad
    override fun getItemCount(): Int {
        // Example: 10 phrases give 10 + 10 / 5 + 1 = 13 rows, with ads at positions 0, 6 and 12
        // and phrases in the other ten.
        return if (!Constant.PRODUCT_PURCHASED) {
            // one ad slot every six rows, so five phrases follow each ad
            phrases.size + phrases.size / 5 + 1
        } else {
            phrases.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // When ads are shown, position 0 is an ad slot, so the first phrase sits at position 1.
        return if ((position % 6 == 0) && !Constant.PRODUCT_PURCHASED) {
            VIEW_TYPE_NATIVE_AD
        } else {
            VIEW_TYPE_HISTORY
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Visible rows fill the width with 10dp side margins; layoutParamsNull gives a 0x0 size so
        // a row can be hidden without changing getItemCount.
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val layoutParamsNull = RelativeLayout.LayoutParams(0, 0)
        layoutParams.setMargins(
            Utils.convertDpToPixel(10f, context).toInt(), 0,
            Utils.convertDpToPixel(10f, context).toInt(), 0
        )

        when (holder.itemViewType) {
            VIEW_TYPE_NATIVE_AD -> {
                if (Constant.PRODUCT_PURCHASED) {
                    return
                }
                // A slot is filled only when it lies at least six rows past goingItems and on a
                // multiple of six; other slots are collapsed. Example: position 12 loads
                // advertisements[12 / 6 - 1], which is advertisements[1].
                if (position - goingItems >= 6 && (position - goingItems) % 6 == 0) {
                    holder.itemView.layoutParams = layoutParams
                    val viewHolder = holder as AdHolder
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                    viewHolder.load(advertisements, position / 6 - 1)
                } else {
                    val viewHolder = holder as AdHolder
                    viewHolder.itemView.layoutParams = layoutParamsNull
                }
            }

            VIEW_TYPE_HISTORY -> {
                if (Constant.PRODUCT_PURCHASED) {
                    val viewHolder = holder as HistoryViewHolder
                    // With no ad rows, the adapter position is the phrase index itself.
                    viewHolder.bindWord(context, phrases[position], position, itemClickListener)
                } else {
                    // Skip the ad rows that precede this position
                    val phrase = phrases[position - position / 6 - 1]
                    val viewHolder = holder as HistoryViewHolder
                    // Example for the index above: position 7 reads phrases[7 - 1 - 1] =
                    // phrases[5], since ads fill positions 0 and 6; a phrase with isVisible false
                    // keeps its row but collapses it to zero size.
                    if (phrase.isVisible) {
                        holder.itemView.layoutParams = layoutParams
                        viewHolder.bindWord(
                            context,
                            phrase,
                            position,
                            itemClickListener
                        )
                    } else {
                        viewHolder.itemView.layoutParams = layoutParamsNull
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The purchase flag is checked again here, so once ads are removed every row gets a
        // HistoryViewHolder.
        if (viewType == VIEW_TYPE_NATIVE_AD && !Constant.PRODUCT_PURCHASED) {
            val adLayout = LayoutInflater.from(context).inflate(
                R.layout.item_native_ad, parent,
                false
            )
            return AdHolder(adLayout, context)
        }
        return HistoryViewHolder(inflater, parent)
    }

    /**
     * Inflates R.layout.word_item and looks up its views once in init, so bindWord does no lookups
     * on each bind.
     */
    class HistoryViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.word_item, parent,
            false
        )
    ) {
        private val nameTextView: TextView?
        private val explanationImageView: ImageView?
        private val languageImageView: ImageView?
        var forward: ImageView? = null

        init {
            nameTextView = itemView.findViewById(R.id.nameTextView)
            explanationImageView = itemView.findViewById(R.id.explanationImageView)
            languageImageView = itemView.findViewById(R.id.languageImageView)
            forward = itemView.findViewById(R.id.forward)
        }

        fun bindWord(
            context: Context,
            phrase: Phrase,
            position: Int,
            itemClickListener: ItemClickListener
        ) {
            // The tag exposes the bound phrase to code that holds only the view.
            itemView.tag = phrase
            nameTextView!!.text = phrase.phrase
            forward!!.setImageResource(R.drawable.forward_grey_1x)
            // The image URL is stored per phrase under its id in the preferences file named by
            // ImageGridActivity.IMAGE_KEY; a missing entry reads as an empty string and means no
            // image.
            val sharedPreferencesImg = context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE)
            val imgUrl = sharedPreferencesImg.getString(phrase.id.toString(), "")
            val sharedPreferences = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
            // Image search counts as enabled when the setting was never saved.
            val isImageEnabled = sharedPreferences.getBoolean(
                SettingsEnum.IMAGE_SEARCH.getKey(context), true
            )

            if (imgUrl!!.isNotEmpty() && isImageEnabled) {
                Glide.with(context).load(imgUrl).apply(RequestOptions.circleCropTransform())
                    .into(explanationImageView!!)
            } else {
                // Clearing the image matters because holders are recycled and could still show the
                // previous phrase's picture.
                explanationImageView!!.setImageResource(0)
            }
            var drawable: Drawable? = null
            // Only "English" and "Another" map to a drawable; for any other language, drawable
            // stays null and languageImageView is left unchanged.
            when (phrase.language) {
                "English" -> {
                    drawable = Settings.sharedInstance().SWICH_BA
                }

                "Another" -> {
                    drawable = Settings.sharedInstance().SWICH_AB
                }
            }
            languageImageView?.let {
                if (drawable != null) {
                    Glide.with(context).load(drawable).apply(RequestOptions.circleCropTransform())
                        .into(it)
                }
            }

            // Listeners are set again on each bind so they capture the current phrase and
            // position.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    itemClickListener.onClick(itemView, phrase, position)
                }
            })
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    itemClickListener.onLongClick(itemView, phrase, position)
                    // Returning true consumes the long press, so a normal click does not follow
                    // it.
                    return true
                }
            })
        }
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        private const val VIEW_TYPE_HISTORY = 0
        private const val VIEW_TYPE_NATIVE_AD = 1
    }
}
