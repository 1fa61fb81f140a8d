/*
 * Feeds a RecyclerView with favourite phrases in one of two layouts, chosen by
 * Constant.PRODUCT_PURCHASED. When that flag is set, the constructor swaps in a sorted copy of the
 * list with a one-letter header entry for each starting letter, and positions map straight to list
 * indices. Otherwise every sixth position (0, 6, 12, ...) is an ad slot, and each phrase position
 * is shifted back by the ads before it. getItemViewType, onCreateViewHolder and onBindViewHolder
 * must agree on this mapping, and all three read the flag on every call, so they assume it keeps
 * the value it had when the adapter was built.
 */
package com.eltefen.codebhak.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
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
import java.util.Locale

class FavoritesAdapter(private val context: Context, var phrases: List<Phrase>, private var itemClickListener: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Handed to AdHolder.load together with the ad's ordinal, position / 6 - 1.
     */
    private var advertisements: ArrayList<Advertisement> = ArrayList()

    /**
     * Offset taken from the position before the ad check in onBindViewHolder; at 0 the ad slot at
     * position 0 stays hidden because it fails the >= 6 test.
     */
    var goingItems = 0

    init {
        // Runs after the constructor properties are set, so listWithIndex reads the caller's list,
        // and the purchased layout then keeps the copy with headers.
        if (Constant.PRODUCT_PURCHASED) {
            phrases = listWithIndex
        }
    }

    // Adds a header entry for each first letter and sorts everything alphabetically
    private val listWithIndex: List<Phrase>
        get() {
            // Works on a copy so the caller's list is neither changed nor reordered.
            val phrases = ArrayList(this.phrases)
            val indexSet = HashSet<String>()
            var i = -1
            val size = phrases.size
            // The post-increment test walks i from 0 to size - 1, and with an empty list the body
            // never runs.
            while (i++ < size - 1) {
                val firstWord = phrases[i].phrase[0].toString().lowercase(Locale.getDefault())
                // Past the last phrase there is no next word, so the "#" sentinel makes the final
                // letter count as the end of a run.
                val nextWord = try {
                    phrases[i+1].phrase[0].toString().lowercase(Locale.getDefault())
                } catch (e: IndexOutOfBoundsException) {
                    "#"
                }
                // A letter is recorded where a run of equal first letters ends, e.g. for apple,
                // avocado, banana it is added at avocado and at banana; the set drops repeats if
                // the input is unsorted.
                if (!firstWord.equals(nextWord, ignoreCase = true)) {
                    indexSet.add(firstWord)
                }
            }
            for (letter in indexSet) {
                val indexPhrase = Phrase()
                // A non-null index is what getItemViewType uses to mark this entry as a header.
                indexPhrase.index = letter
                indexPhrase.phrase = letter
                phrases.add(indexPhrase)
            }
            // sort
            val comparator = Comparator<Phrase> { o1, o2 -> o1.phrase.compareTo(o2.phrase, ignoreCase = true) }
            // A single letter compares before any longer word that starts with it, so each header
            // sorts in front of its group, e.g. "a" before "apple".
            phrases.sortWith(comparator)

            return phrases
        }

    /**
     * With 10 phrases the ad layout gives 10 + 2 + 1 = 13 rows, with ads at 0, 6 and 12 and
     * phrases 0..9 in between.
     */
    override fun getItemCount(): Int {
        return if (Constant.PRODUCT_PURCHASED) {
            phrases.size
        } else {
            // one ad slot every six rows, so five phrases follow each ad
            phrases.size + phrases.size / 5 + 1
        }

    }

    override fun getItemViewType(position: Int): Int {
        return if (Constant.PRODUCT_PURCHASED) {
            val index = phrases[position].index
            if (index == null) VIEW_TYPE_FAVORITE else VIEW_TYPE_INDEX

        } else {
            if (position % 6 == 0) {
                VIEW_TYPE_NATIVE_AD
            } else {
                // Subtracts the ads at or before this position: position 7 skips the ads at 0 and
                // 6 and reads phrases[5].
                val index = phrases[position - position / 6 - 1].index
                if (index == null) VIEW_TYPE_FAVORITE else VIEW_TYPE_INDEX

            }

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Shown rows get full width with 10dp side margins, while rows given the 0x0 params take
        // no space but keep their adapter position.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val hide = RelativeLayout.LayoutParams(0, 0)

        params.setMargins(Utils.convertDpToPixel(10f, context).toInt(), 0, Utils.convertDpToPixel(10f, context).toInt(), 0)

        if (!Constant.PRODUCT_PURCHASED) {
            when (holder.itemViewType) {

                // An ad is bound only at multiples of 6 that are at least 6 past goingItems;
                // position 6 loads ad 0 and position 12 loads ad 1, and any other ad slot is
                // collapsed.
                VIEW_TYPE_NATIVE_AD ->
                    if (position - goingItems >= 6 && (position - goingItems) % 6 == 0) {
                        (holder as AdHolder).load(advertisements, position / 6 - 1)
                        holder.itemView.layoutParams = params
                        holder.itemView.setBackgroundColor(0)
                    } else {
                        holder.itemView.layoutParams = hide
                    }

                VIEW_TYPE_INDEX -> {
                    val indexPosition = position - position / 6 - 1
                    val phrase = phrases[indexPosition]
                    // Phrases flagged invisible are collapsed and left unbound rather than
                    // removed, so the ad position arithmetic stays valid.
                    if (phrase.isVisible) {
                        holder.itemView.layoutParams = params
                    } else {
                        holder.itemView.layoutParams = hide
                        return
                    }
                    (holder as IndexViewHolder).bindIndex(phrase)
                }
                VIEW_TYPE_FAVORITE -> {
                    val favoritePosition = position - position / 6 - 1
                    val phrase = phrases[favoritePosition]
                    if (phrase.isVisible) {
                        holder.itemView.layoutParams = params
                    } else {
                        holder.itemView.layoutParams = hide
                        return
                    }
                    (holder as FavoritesViewHolder).bindWord(context, phrase, position, itemClickListener)
                }
            }
        } else {
            // The purchased layout has no ad slots and no isVisible check, so positions index
            // phrases directly.
            when (getItemViewType(position)) {
                VIEW_TYPE_INDEX -> {
                    val phrase = phrases[position]
                    (holder as IndexViewHolder).bindIndex(phrase)
                }
                VIEW_TYPE_FAVORITE -> (holder as FavoritesViewHolder).bindWord(context, phrases[position], position, itemClickListener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // getItemViewType never returns VIEW_TYPE_NATIVE_AD when the product is purchased, so only
        // the other branch creates AdHolder.
        return if (Constant.PRODUCT_PURCHASED) {
            when (viewType) {
                VIEW_TYPE_INDEX -> IndexViewHolder(inflater, parent)
                else -> FavoritesViewHolder(inflater, parent)
            }
        } else {
            when (viewType) {
                VIEW_TYPE_INDEX -> IndexViewHolder(inflater, parent)
                VIEW_TYPE_NATIVE_AD -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_native_ad, parent, false)
                    AdHolder(view, context)
                }
                else -> FavoritesViewHolder(inflater, parent)
            }
        }
    }

    class IndexViewHolder internal constructor(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.word_items_index, parent, false)) {

        private var indexTextView: TextView? = null

        fun bindIndex(phrase: Phrase) {
            // Headers show the stored letter in upper case and are disabled.
            indexTextView!!.text = phrase.phrase.toUpperCase(Locale.getDefault())
            indexTextView!!.isEnabled = false
        }

        init {
            indexTextView = itemView.findViewById(R.id.indexWord)
        }
    }

    class FavoritesViewHolder internal constructor(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.word_item, parent, false)) {

        private var nameTextView: TextView? = null
        private var explanationImageView: ImageView? = null
        private var languageImageView: ImageView? = null
        var forward: ImageView? = null

        fun bindWord(context: Context, phrase: Phrase, position: Int, itemClickListener: ItemClickListener) {
            itemView.tag = phrase
            nameTextView!!.text = phrase.phrase
            forward!!.setImageResource(R.drawable.forward_grey_1x)

            val imageStorage = context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE)
            // Image paths are stored under the phrase id, and the empty default means no image was
            // saved.
            val path = imageStorage.getString(phrase.id.toString(), "")
            val defaults = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
            // The setting counts as true when it was never saved.
            val offline = defaults.getBoolean(SettingsEnum.IMAGE_SEARCH.getKey(context), true)

            // Clearing with resource 0 stops a recycled row from showing the previous phrase's
            // picture.
            if (path!!.isNotEmpty() && offline) {
                Glide.with(context).load(path).apply(RequestOptions.circleCropTransform()).into(
                        explanationImageView!!)
            } else {
                explanationImageView!!.setImageResource(0)
            }

            var selectedLanguage: Drawable? = null

            // Only these two exact language strings map to an icon, and any other value leaves
            // languageImageView as it was.
            when (phrase.language) {
                "English" -> selectedLanguage = Settings.sharedInstance().SWICH_BA
                "Another" -> selectedLanguage = Settings.sharedInstance().SWICH_AB
                else -> {
                }
            }
            if (languageImageView != null && selectedLanguage != null) {
                Glide.with(context).load(selectedLanguage).apply(RequestOptions.circleCropTransform()).into(
                        languageImageView!!)
            }

            // position is the adapter position, which in the ad layout counts ad slots and is not
            // the index into phrases.
            itemView.setOnClickListener { itemClickListener.onClick(itemView, phrase, position) }

            itemView.setOnLongClickListener {
                itemClickListener.onLongClick(itemView, phrase, position)
                // Returning true consumes the long press, so no normal click follows.
                true
            }

        }

        init {
            nameTextView = itemView.findViewById(R.id.nameTextView)
            explanationImageView = itemView.findViewById(R.id.explanationImageView)
            languageImageView = itemView.findViewById(R.id.languageImageView)
            forward = itemView.findViewById(R.id.forward)
        }
    }

    companion object {
        /**
         * Type ids shared by getItemViewType and onCreateViewHolder.
         */
        private const val VIEW_TYPE_NATIVE_AD = 2
        private const val VIEW_TYPE_INDEX = 0
        private const val VIEW_TYPE_FAVORITE = 1
    }
}
