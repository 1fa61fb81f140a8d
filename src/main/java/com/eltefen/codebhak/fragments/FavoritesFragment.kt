/*
 * Shows the user's favorite phrases, read from a content provider, as an alphabetical list with a
 * header row before each first letter. The user can filter the list by typing or speaking, open a
 * phrase, or delete it with a long press. onCreateView loads favoritePhrases, and onViewCreated
 * then builds the RecyclerView and search bar. Every later change (a filter, a reload or a delete)
 * rebuilds the adapter's rows through alphabeticIndexList, recomputes goingItems from them and
 * notifies the adapter. The host activity must implement Callbacks, and
 * fragmentsCommunicationListener must be assigned before search focus, settings or camera are
 * used, because it is lateinit.
 */
package com.eltefen.codebhak.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.MainActivity
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.adapters.FavoritesAdapter
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.Mode
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.data.Mode.ModeState
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import com.eltefen.codebhak.interfaces.Callbacks
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.interfaces.ItemClickListener
import com.eltefen.codebhak.models.Phrase
import com.eltefen.codebhak.utils.ItemOffsetDecoration
import com.eltefen.codebhak.utils.Utils

import kotlinx.android.synthetic.main.fragment_favorites.*

import java.util.Locale

class FavoritesFragment : Fragment(), ItemClickListener {
    private var favoritesAdapter: FavoritesAdapter? = null
    private var mCallbacks: Callbacks? = null
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    /**
     * Raw favorites with no header rows, null until onCreateView runs. filter writes isVisible
     * onto these same objects, and alphabeticIndexList reads those flags.
     */
    private var favoritePhrases: MutableList<Phrase>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_favorites, container, false)
        Utils.initKeyboard(view)
        // Loaded here so that it is non-null when onViewCreated calls initRecyclerView and
        // configureEmptyView.
        favoritePhrases = favoritesFromDB
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root_layout.setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        emptyView.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, Settings.sharedInstance().EMPTY_VIEW_IMAGE, 0, 0)
        initRecyclerView()
        performClick()
        configureSearchLayout()
        // The adapter was built with the raw list, so it is replaced here by the filtered list
        // with headers, and goingItems is derived from those final rows.
        favoritesAdapter!!.phrases = alphabeticIndexList
        favoritesAdapter!!.goingItems = Utils.goingItems(favoritesAdapter!!.phrases)
    }

    private fun initRecyclerView() {

        // context!! throws if the fragment is not attached.
        val mLayoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        configureEmptyView()
        favoritesAdapter = FavoritesAdapter(context!!, favoritePhrases!!, this)

        recyclerView.apply {
            addItemDecoration(ItemOffsetDecoration(Utils.convertDpToPixel(1f, this@FavoritesFragment.context!!).toInt()))

            layoutManager = mLayoutManager
            adapter = favoritesAdapter
        }

    }

    private fun configureEmptyView() {
        // Decided by the whole favorites list, not by the current filter. filter toggles the same
        // two views on its own.
        if (favoritePhrases!!.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE

        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }

    private fun configureSearchLayout() {

        // Done only hides the keyboard, because filtering already runs on every edit.
        searchEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(this)

                return@OnEditorActionListener true
            }
            false
        })

        searchEditText.onFocusChangeListener = object : View.OnFocusChangeListener {

            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The search-mode icons (back and voice) appear only when focus arrives while the
                // field is empty. Gaining focus with text already present falls to the else
                // branch, which still passes true to lockOrUnLockDrawer but shows the plain search
                // icon.
                if (hasFocus && searchEditText.text.isEmpty()) {
                    fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
                    searchImage.visibility = View.GONE
                    backImageSearch.visibility = View.VISIBLE
                    voiceImage.visibility = View.VISIBLE
                } else {
                    fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
                    searchImage.visibility = View.VISIBLE
                    backImageSearch.visibility = View.GONE
                    voiceImage.visibility = View.GONE
                }
            }
        }


        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                configureSearchViews(editable)
                // Runs on every edit, including clearing. An empty query matches every phrase,
                // since contains("") is true.
                filter(editable.toString())
            }
        })

    }

    /** config search views*/
    private fun configureSearchViews(editable: Editable?) {
        if (editable == null || editable.isEmpty()) {
            closeImage.visibility = View.GONE
            voiceImage.visibility = View.VISIBLE
        } else {
            closeImage.visibility = View.VISIBLE
            voiceImage.visibility = View.GONE
        }
    }

    //filter the words in the favorites
    private fun filter(text: String) {

        // Case-insensitive substring match using Locale.ROOT. For example, "AP" marks "apple" and
        // "grape" visible and "kiwi" hidden.
        val length = favoritePhrases!!.size
        val indices = ArrayList<Int>()
        for (i in 0 until length) {
            val phrase = favoritePhrases!![i]

            if (phrase.phrase.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))) {
                phrase.isVisible = true
                indices.add(i)
            } else {
                phrase.isVisible = false
            }
        }
        // With no match, the adapter keeps its previous rows and is only hidden. Its rows are
        // rebuilt when at least one phrase matches.
        if (indices.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE

        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            favoritesAdapter!!.phrases = alphabeticIndexList
            favoritesAdapter!!.goingItems = Utils.goingItems(favoritesAdapter!!.phrases)
            favoritesAdapter!!.notifyDataSetChanged()
        }
    }


    //**get the alphabetic index list*/
    private val alphabeticIndexList: List<Phrase>
        get() {

            var lastArray: MutableList<Phrase>
            // A shallow copy, so the Phrase objects are shared with favoritePhrases while headers
            // added below never reach it.
            lastArray = favoritePhrases!!.toMutableList()
            val list: MutableSet<String> = HashSet()

            val listIterator = lastArray.listIterator()
            while (listIterator.hasNext()) {
                val phrase = listIterator.next()
                // Header rows are recognised by a non-null index. Headers and rows hidden by the
                // search are dropped before the letters are counted.
                if (phrase.index != null || !phrase.isVisible) {
                    listIterator.remove()
                }
            }

            // A letter is added when the next row's first letter differs, which marks the end of a
            // run. The list is not yet sorted, but the set still ends up holding each distinct
            // first letter. For example, "Banana", "apple", "avocado" adds "b" at i=0 and "a" at
            // i=2, giving {a, b}.
            var i = 0
            val websitesSize = lastArray.size
            while (i < websitesSize) {
                val currentWebsite = lastArray[i].phrase
                // Indexing the first character requires every phrase text to be non-empty.
                val currentIndex = currentWebsite[0].toString().lowercase(Locale.getDefault())

                // "#" stands in for the letter after the last row, whose lookup throws
                // IndexOutOfBoundsException once i reaches the size.
                var nextIndex = "#"
                i++
                try {
                    val nextWebsite = lastArray[i].phrase
                    nextIndex = nextWebsite[0].toString().lowercase(Locale.getDefault())
                } catch (e: IndexOutOfBoundsException) {
                }

                if (!currentIndex.equals(nextIndex, ignoreCase = true)) {
                    // last phrase starting with this letter; add its index
                    list.add(currentIndex)
                }
            }

            // HashSet order is arbitrary. The sort below puts the headers in their places.
            val phrases = ArrayList(list)

            for (s in phrases) {
                // Each header is a Phrase whose text and index are both the lowercase letter. The
                // non-null index is what makes the comparator and the next rebuild treat it as a
                // header.
                val phrase = Phrase()
                phrase.phrase = s
                //set the index with phrase it self
                phrase.index = s
                lastArray.add(phrase)
            }

            // A header sorts first among rows with the same first letter, whatever its case. Other
            // rows sort ignoring case, so the example gives "a", "apple", "avocado", "b", "banana".
            lastArray.sortWith(Comparator { phrase, other ->
                val index1 = phrase.phrase.substring(0, 1)
                // Only the first character is compared here, ignoring case, so the header "a" and
                // "Apple" fall into the same group.
                val index2 = other.phrase.substring(0, 1)

                return@Comparator if (index1.equals(index2, ignoreCase = true)) {
                    // Each letter yields at most one header, so two headers never share a group.
                    if (phrase.index != null) {
                        -1
                    } else if (other.index != null) {
                        1
                    } else {
                        phrase.phrase.compareTo(other.phrase, ignoreCase = true)
                    }
                } else {
                    phrase.phrase.compareTo(other.phrase, ignoreCase = true)
                }

            })

            // Returns a new list. favoritePhrases itself is changed only through the isVisible
            // flags.
            return lastArray
        }

    private val favoritesFromDB: MutableList<Phrase>
        get() {
            var phrase: Phrase
            val phrases = ArrayList<Phrase>()
            WordbookHistoryProvider.Instance()
            // Reads every favorites row, with no selection and no sort order. activity!! throws if
            // the fragment is detached.
            val cursor = activity!!.contentResolver.query(WordbookFavoritesProvider.CONTENT_URI, null, null, null, null)
            if (cursor != null) {
                // With an empty cursor, isAfterLast is already true, so the loop runs zero times
                // and an empty list is returned.
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {

                    phrase = Phrase()
                    phrase.phrase = cursor.getString(cursor.getColumnIndex("word"))
                    phrase.id = cursor.getInt(cursor.getColumnIndex("wordbookID"))
                    phrase.language = cursor.getString(cursor.getColumnIndex("wordLanguage"))
                    phrases.add(phrase)


                    cursor.moveToNext()
                }
                cursor.close()
            }
            return phrases
        }

    private fun performClick() {
        settings.setOnClickListener {

            // The result comes back in onActivityResult under SETTINGS_REQUEST_CODE.
            startActivityForResult(Intent(this@FavoritesFragment.context, SettingsActivity::class.java),
                    Constant.SETTINGS_REQUEST_CODE)

            activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)

        }
        voiceImage.setOnClickListener {
            //start activity for result
            pronounceWord()
        }

        camera.setOnClickListener { fragmentsCommunicationListener.startImageDetection() }

        closeImage.setOnClickListener {
            // Clearing the text fires afterTextChanged, which calls filter("") and makes every
            // phrase visible again.
            searchEditText.text.clear()
            searchEditText.clearFocus()
            hideKeyboard(this@FavoritesFragment)
        }

        backImageSearch.setOnClickListener { closeSearch() }

    }

    //**start activity for get voice result*/
    private fun pronounceWord() {
        //set the focus on
        searchEditText.requestFocus()
        // Asks for free-form speech recognition. The language is "en" in MODE_MAIN_TO_ANOTHER and
        // the app language otherwise. The recognised text returns through onActivityResult into
        // the search field, where it starts filtering. The earlier requestFocus switches the
        // search icons through the focus listener when the field is empty.
        val languageModel = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel)

        val lang = if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER)
            "en"
        else
            Settings.sharedInstance().APP_LANGUAGE
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        startActivityForResult(intent, Utils.VOICE_SEARCH_REQUEST_CODE)
    }

    /**
     * Only redraws the adapter's current rows. It does not reload from the provider or rebuild
     * headers; updateFavoritesList does that.
     */
    fun notifyDataChanged() {
        favoritesAdapter!!.notifyDataSetChanged()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        //This ensures that the container activity has implemented
        //Callbacks interface
        //If not throws IllegalStateException
        check(context is Callbacks) { "Activity must implement fragment's callbacks." }
        // Kept for onClick, which reports the chosen phrase to the activity.
        mCallbacks = context
    }

    private fun closeSearch() {
        searchEditText.clearFocus()
        hideKeyboard(this@FavoritesFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        // The search is cleared before reloading so that the cleared query's filter pass runs
        // first. updateFavoritesList then replaces favoritePhrases with fresh objects from the
        // provider.
        if (requestCode == MainActivity.REQUEST_CODE_WDA) {
            if(resultCode == Activity.RESULT_OK){
                if (searchEditText.text.isNotEmpty()) {
                    searchEditText.text.clear()

                }
                updateFavoritesList()
            }
        }

        if (requestCode == Constant.SETTINGS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK)
                fragmentsCommunicationListener.onFragmentsCommunication()

        }
        // The first recognition candidate becomes the search text. That fires the TextWatcher,
        // which updates the icons and filters the list.
        if (requestCode == Utils.VOICE_SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            //get the data
            val results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS)
            //if no data ?
            if (results != null) {
                //set the view text
                searchEditText.setText(results[0])
            }
        }
    }


    /**
     * Hides the keyboard.
     *
     * @param context the context that owns the view.
     * @param view    the view from which the keyboard is controlled.
     */
    private fun hideKeyboard(context: Context, view: View) {
        // Hides the soft keyboard attached to the window of the given view.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hides the keyboard.
     *
     * @param fragment the fragment associated with the view that controlling the keyboard.
     */
    private fun hideKeyboard(fragment: Fragment) {
        // Does nothing if the fragment has no view yet or no activity.
        val view = fragment.view
        if (view != null) {
            val activity = fragment.activity
            if (activity != null) {
                hideKeyboard(activity, view)
            }
        }
    }

    @Override
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (view?.findViewById<EditText>(R.id.searchEditText) != null) {
                hideKeyboard(this@FavoritesFragment)
                view?.findViewById<EditText>(R.id.searchEditText)?.isFocusableInTouchMode = true
                view?.findViewById<EditText>(R.id.searchEditText)?.isFocusable = true
            }
        } else if (!isVisibleToUser) {
            if (view?.findViewById<EditText>(R.id.searchEditText) != null) {
                view?.findViewById<EditText>(R.id.searchEditText)?.isFocusableInTouchMode = false
                view?.findViewById<EditText>(R.id.searchEditText)?.isFocusable = false
                hideKeyboard(this@FavoritesFragment)
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(): FavoritesFragment {

            return FavoritesFragment()
        }

        /**
         * Sent as the source tag in onItemSelected so the activity knows the selection came from
         * this list.
         */
        const val NAME = "wordbook_favorites_kt"
    }

    /**
     * Full refresh: reads from the provider, rebuilds headers and goingItems, updates the empty
     * view and redraws. The isVisible state of the freshly read phrases is whatever Phrase starts
     * with.
     */
    fun updateFavoritesList() {
        favoritePhrases = favoritesFromDB
        favoritesAdapter!!.phrases = alphabeticIndexList
        favoritesAdapter!!.goingItems = Utils.goingItems(favoritesAdapter!!.phrases)
        configureEmptyView()
        favoritesAdapter!!.notifyDataSetChanged()
    }

    private fun showDeleteWordAlert(b: Phrase) {
        val view = layoutInflater.inflate(R.layout.alert_delete_entry, null)

        val ok = view.findViewById<TextView>(R.id.ok)
        val cancel = view.findViewById<TextView>(R.id.cancel)
        val deleteEntryText = view.findViewById<TextView>(R.id.deleteEntryText)
        val deleteSubTitle = view.findViewById<TextView>(R.id.deleteSubTitle)
        deleteEntryText.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        deleteSubTitle.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        ok.setTextColor(Settings.sharedInstance().MAIN_COLOR)

        // The layout's own buttons close the dialog. Tapping outside also cancels it because of
        // setCancelable(true).
        val builder = AlertDialog.Builder((context)!!)
        builder.setView(view)

        val dialog = builder.show()

        val window = dialog.window

        if (window != null) {
            dialog.setCancelable(true)
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The delete and cancel handlers are attached only when the dialog has a window.
            ok.setOnClickListener {
                //at first delete the phrase from favorite
                activity!!.contentResolver
                        .delete(WordbookFavoritesProvider.CONTENT_URI,
                                "wordbookID=?",
                                arrayOf(b.id.toString()))
                // Removes b from the local list too, so the rebuild below does not need another
                // provider query.
                favoritePhrases!!.remove(b)
                favoritesAdapter!!.phrases = alphabeticIndexList
                favoritesAdapter!!.goingItems = Utils.goingItems(favoritesAdapter!!.phrases)
                configureEmptyView()
                favoritesAdapter!!.notifyDataSetChanged()
                dialog.dismiss()
            }
            cancel.setOnClickListener { dialog.dismiss() }
        }
    }

    override fun onClick(view: View?, phrase: Phrase?, position: Int) {
        // Passes the phrase's id, text and language to the activity, then records that the
        // favorites list was the source of the selection.
        mCallbacks!!.onItemSelected(NAME, phrase!!.id, phrase.phrase, phrase.language)
        ModeState.mMode = Mode.WORDBOOK_FAVORITES
    }

    override fun onLongClick(view: View?, phrase: Phrase?, position: Int) {
        // A long press on any row asks for confirmation before deleting.
        showDeleteWordAlert(phrase!!)
    }
}
