/*
 * Shows the word history kept by WordbookHistoryProvider as a reversed list with a live search
 * box, voice input and delete on long press. Rows are read from the provider into historyPhrases
 * in onCreateView. onViewCreated then builds the HistoryAdapter, wires the buttons and search
 * listeners, and gives the adapter only the phrases whose isVisible flag is set. Searching sets
 * each phrase's isVisible flag and rebuilds the adapter's list from those flags, so historyPhrases
 * keeps every loaded row while the adapter sees a filtered copy. Item taps go to the host activity
 * through Callbacks; drawer, camera and settings actions go through
 * fragmentsCommunicationListener.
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
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.MainActivity
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.adapters.HistoryAdapter
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.Mode
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.data.Mode.ModeState
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import com.eltefen.codebhak.interfaces.Callbacks
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.interfaces.ItemClickListener
import com.eltefen.codebhak.models.Phrase
import com.eltefen.codebhak.utils.ItemOffsetDecoration
import com.eltefen.codebhak.utils.Utils

import java.util.Locale

/**
 * A [Fragment] subclass.
 * Use the [HistoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HistoryFragment : Fragment(), ItemClickListener {

    /**
     * Never assigned in this class, so it must be set from outside before the search field gains
     * focus, the camera is tapped or settings returns OK; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    //region Variables
    private var adapter: HistoryAdapter? = null

    /**
     * Set in onAttach from the host context, and used when a history row is tapped.
     */
    private var mCallbacks: Callbacks? = null

    /**
     * Holds every loaded history row, including rows hidden by the current search. The adapter
     * receives filtered copies of this list, and the items' isVisible flags carry the search
     * state.
     */
    private var historyPhrases: MutableList<Phrase>? = null

    //endregion

    fun notifyDataChanged()
    {
        // Throws a NullPointerException unless initRecyclerView has already created the adapter
        // during onViewCreated.
        adapter!!.notifyDataSetChanged()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Focusability is switched with page visibility so a hidden page's search field cannot
        // take focus or keep the keyboard open.
        // The hint can come before the view exists or after it is gone; then there is nothing to
        // switch.
        if (isVisibleToUser) {
            if (view?.findViewById<EditText>(R.id.searchEditText) != null) {
                requireView().findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = true
                requireView().findViewById<EditText>(R.id.searchEditText).isFocusable = true
                hideKeyboard(this)
            }
        } else if (view?.findViewById<EditText>(R.id.searchEditText) != null) {
            requireView().findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = false
            requireView().findViewById<EditText>(R.id.searchEditText).isFocusable = false
            hideKeyboard(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ConstraintLayout>(R.id.root_layout).setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        requireView().findViewById<TextView>(R.id.emptyView).setTextColor(Settings.sharedInstance().MAIN_COLOR)
        requireView().findViewById<TextView>(R.id.emptyView).setCompoundDrawablesWithIntrinsicBounds(0, Settings.sharedInstance().EMPTY_VIEW_IMAGE, 0, 0)

        // Order matters: initRecyclerView creates the adapter that the lines below dereference
        // with !!, and it needs historyPhrases to have been loaded in onCreateView.
        initRecyclerView()
        performClick()
        configureSearchLayout()
        // Replaces the full list given to the adapter's constructor with only the phrases flagged
        // visible, and recomputes goingItems from that same list so the two stay in step.
        adapter!!.phrases = visibleItems
        adapter!!.goingItems = Utils.goingItems(adapter!!.phrases)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_history, container, false)
        Utils.initKeyboard(rootView)
        // Loaded here, before onViewCreated runs, because initRecyclerView and configureEmptyView
        // dereference historyPhrases with !!.
        historyPhrases = history
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time if the host does not implement Callbacks, so onClick can use
        // mCallbacks without a type check.
        if (context !is Callbacks) {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }
        mCallbacks = context
    }

    private fun configureSearchLayout() {
        // When focus arrives with an empty box, the drawer is locked and the back and voice icons
        // replace the search icon. Any other case falls through to the code below.
        requireView().findViewById<EditText>(R.id.searchEditText).onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    if (requireView().findViewById<EditText>(R.id.searchEditText).text.isEmpty()) {
                        requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
                        fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
                        requireView().findViewById<ImageView>(R.id.searchImageHistory).visibility =
                            View.GONE
                        requireView().findViewById<ImageView>(R.id.backImageSearch).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.voiceImage).visibility =
                            View.VISIBLE
                        return@OnFocusChangeListener
                    }
                }
                // Reached on focus loss, and also on focus gain with text already typed. In both
                // cases the search icon returns and the back and voice icons hide, while the
                // drawer gets the current hasFocus value.
                fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
                requireView().findViewById<ImageView>(R.id.searchImageHistory).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.backImageSearch).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
            }

        requireView().findViewById<EditText>(R.id.searchEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Runs on every edit, including clear() from the close button and setText from
                // voice results. The icons are switched first, then the list is refiltered with
                // the new text.
                override fun afterTextChanged(editable: Editable?) {
                    configureSearchViews(editable)
                    filter(editable.toString())
                }
            })

        requireView().findViewById<EditText>(R.id.searchEditText)
            .setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(this)
                    return@setOnEditorActionListener true
                }
                false
            }
    }

    private fun hideKeyboard(fragment: Fragment) {
        // Returns without doing anything when the fragment has no view or is detached from its
        // activity, because the window token and the InputMethodManager come from those.
        val view = fragment.view
        if (view != null) {
            val context = fragment.activity
            if (context != null) {
                hideKeyboard(context, view)
            }
        }
    }

    private fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun configureSearchViews(s: Editable?) {
        // The close and voice icons are shown one at a time: voice while the box is empty, close
        // once there is text to clear.
        if (s == null || s.isEmpty()) {
            requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
        }
    }

    /**
     * Matching is a case-insensitive substring test using Locale.ROOT. For example, "Ca" becomes
     * "ca" and matches "cat" and "scale" but not "dog". An empty text matches every phrase, so
     * clearing the box shows the whole list again.
     */
    private fun filter(text: String) {
        val indexes = ArrayList<Int>()
        for (i in historyPhrases!!.indices) {
            val item = historyPhrases!![i]
            if (item.phrase.lowercase(Locale.ROOT)
                    .contains(text.lowercase(Locale.ROOT))
            ) {
                item.isVisible = true
                indexes.add(i)
            } else {
                item.isVisible = false
            }
        }

        // With no match, only the empty view is shown. The adapter keeps its previous list, which
        // is hidden, while the phrases' isVisible flags are already cleared.
        if (indexes.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
            adapter!!.phrases = visibleItems
            adapter!!.goingItems = Utils.goingItems(adapter!!.phrases)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Works on a copy, so removing hidden phrases never shrinks historyPhrases. The order of the
     * remaining phrases is kept.
     */
    private val visibleItems: MutableList<Phrase>
        get() {
            val result = historyPhrases!!.toMutableList()
            val iterator = result.listIterator()
            while (iterator.hasNext()) {
                val phrase = iterator.next()
                if (!phrase.isVisible) iterator.remove()
            }
            return result
        }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        configureEmptyView()
        // Reverses the provider's row order in place, before the adapter is built, so the list
        // shows the last queried row first.
        historyPhrases!!.reverse()
        adapter = HistoryAdapter(requireContext(), historyPhrases!!, this)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // One dp converted to pixels for the current screen density sets the spacing that
        // ItemOffsetDecoration adds between rows.
        var space = Utils.convertDpToPixel(1f, requireContext()).toInt()
        recyclerView.addItemDecoration(ItemOffsetDecoration(space))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun performClick() {
        requireView().findViewById<ImageView>(R.id.settings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The result comes back in onActivityResult under SETTINGS_REQUEST_CODE. The
                // transition is overridden right after the launch so the enter and exit animations
                // apply.
                startActivityForResult(
                    Intent(context, SettingsActivity::class.java),
                    Constant.SETTINGS_REQUEST_CODE
                )
                requireActivity().overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        })
        requireView().findViewById<ImageView>(R.id.camera).setOnClickListener { v: View? ->
            fragmentsCommunicationListener.startImageDetection()
        }
        requireView().findViewById<ImageView>(R.id.voiceImage).setOnClickListener { v: View? ->
            pronounceWord()
        }

        // Clearing the text fires the TextWatcher, which refilters with "" and shows all rows.
        // Clearing focus then fires the focus listener, which restores the search icon.
        requireView().findViewById<ImageView>(R.id.closeImage)
            .setOnClickListener { v: View? ->
                requireView().findViewById<EditText>(R.id.searchEditText).text.clear()
                requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
                hideKeyboard(this)
            }

        requireView().findViewById<ImageView>(R.id.backImageSearch)
            .setOnClickListener { v: View? -> closeSearch() }


    }

    /**
     * Drops only the focus and the keyboard. The typed text and the filtered list remain as they
     * are.
     */
    private fun closeSearch() {
        requireView().findViewById<EditText>(R.id.searchEditText)
            .clearFocus()
        hideKeyboard(this)
    }

    private fun pronounceWord() {
        // Requesting focus first puts the search field into its search state before the recognizer
        // opens, so the result can be shown there.
        requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
        val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // In MODE_MAIN_TO_ANOTHER the recognizer is asked for English; in any other mode it is
        // asked for the language stored in Settings.APP_LANGUAGE.
        if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER) speechIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            "en"
        ) else speechIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            Settings.sharedInstance().APP_LANGUAGE
        )
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        startActivityForResult(speechIntent, Utils.VOICE_SEARCH_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // These three checks are independent, and each handles one request code. After an OK
        // result here, any search text is cleared (which refilters to all rows) before the history
        // is re-queried.
        if (requestCode == MainActivity.REQUEST_CODE_WDA && resultCode == Activity.RESULT_OK) {
            if (requireView().findViewById<EditText>(R.id.searchEditText).text.isNotEmpty()) requireView().findViewById<EditText>(
                R.id.searchEditText
            ).text.clear()
            updateHistoryList()
        }
        if (Constant.SETTINGS_REQUEST_CODE != null && requestCode == Constant.SETTINGS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                fragmentsCommunicationListener.onFragmentsCommunication()
            }
        }
        // Only the first entry of the recognizer's result list is used. Putting it in the field
        // with setText fires the TextWatcher, so the list is filtered by the spoken text.
        if (requestCode == Utils.VOICE_SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val voiceText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (voiceText != null) requireView().findViewById<EditText>(R.id.searchEditText).setText(
                voiceText[0]
            )
        }
    }

    private fun configureEmptyView() {
        // Decides from the full loaded list, not the filtered one, so a search with no matches is
        // handled by filter instead.
        if (historyPhrases!!.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
        }
    }

    //region Methods of ItemClickListener
    override fun onClick(view: View?, phrase: Phrase?, position: Int) {
        // The activity receives NAME as the source tag with the phrase's id, text and language.
        // The shared ModeState is then set to WORDBOOK_HISTORY.
        mCallbacks!!.onItemSelected(NAME, phrase!!.id, phrase.phrase, phrase.language)
        ModeState.mMode = Mode.WORDBOOK_HISTORY
    }

    override fun onLongClick(view: View?, phrase: Phrase?, position: Int) {
        // Long press asks for confirmation before the entry is removed from both the provider and
        // the list.
        showDeleteWordAlert(phrase!!)
    }

    //endregion
    //region Private methods
    private fun showDeleteWordAlert(b: Phrase) {
        // Inflate alert layout.

        val inflater = layoutInflater
        // Inflated without a parent because the AlertDialog supplies the container when the view
        // is set.
        val dialogLayout = inflater.inflate(R.layout.alert_delete_entry, null)
        val ok = dialogLayout.findViewById<TextView>(R.id.ok)
        val cancel = dialogLayout.findViewById<TextView>(R.id.cancel)
        val deleteEntryText = dialogLayout.findViewById<TextView>(R.id.deleteEntryText)
        val deleteEntrySubTitle = dialogLayout.findViewById<TextView>(R.id.deleteSubTitle)
        deleteEntryText.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        deleteEntrySubTitle.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        ok.setTextColor(Settings.sharedInstance().MAIN_COLOR)

        // Create alert builder and add layout.
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(dialogLayout)
        val dialog = builder.show()
        val window = dialog.window
        // The ok and cancel listeners are attached only when the shown dialog has a window.
        // Without one, the buttons do nothing.
        if (window != null) {
            dialog.setCancelable(true)
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            ok.setOnClickListener {
                // Deletes every provider row whose wordbookID equals this phrase's id. The
                // in-memory list and the adapter are then updated so the UI matches without a
                // re-query.
                requireActivity().contentResolver.delete(
                    WordbookHistoryProvider.CONTENT_URI,
                    "wordbookID=?",
                    arrayOf(b.id.toString())
                )
                // Removes the phrase by equality from the full list. The adapter's visible list,
                // goingItems and the empty view are then rebuilt from it.
                historyPhrases!!.remove(b)
                adapter!!.phrases = visibleItems
                adapter!!.goingItems = Utils.goingItems(adapter!!.phrases)
                configureEmptyView()
                adapter!!.notifyDataSetChanged()
                dialog.dismiss()
            }
            cancel.setOnClickListener { dialog.dismiss() }
        }
    }

    fun updateHistoryList() {
        // Re-reads all rows and reverses them as initRecyclerView does. The new Phrase objects
        // keep whatever isVisible value the Phrase constructor gives, so earlier filter flags are
        // not carried over.
        historyPhrases = history
        historyPhrases!!.reverse()
        adapter!!.phrases = visibleItems
        adapter!!.goingItems = Utils.goingItems(adapter!!.phrases)
        configureEmptyView()
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Queries every column of every row, with no selection or sort order, and builds a Phrase from
     * the word, wordbookID and wordLanguage columns. A null cursor gives an empty list.
     */
    private val history: MutableList<Phrase>
        get() {
            val wordbookFavoritedPhrases: MutableList<Phrase> = ArrayList()
            WordbookHistoryProvider.Instance()
            val cursor =
                requireActivity().contentResolver.query(
                    WordbookHistoryProvider.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
                )
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped
                // and an empty list is returned.
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val phrase = Phrase()
                    phrase.phrase =
                        cursor.getString(cursor.getColumnIndex("word"))
                    phrase.id =
                        cursor.getInt(cursor.getColumnIndex("wordbookID"))
                    phrase.language =
                        cursor.getString(cursor.getColumnIndex("wordLanguage"))
                    wordbookFavoritedPhrases.add(phrase)
                    cursor.moveToNext()
                }
                cursor.close()
            }
            return wordbookFavoritedPhrases
        }//endregion

    /**
     * NAME is the source tag that onClick passes to the host's onItemSelected. newInstance takes
     * no arguments and sets up no Bundle.
     */
    companion object {
        //region Constants
        const val NAME = "wordbook_history_kt"

        //endregion
        @JvmStatic
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }
}
