/*
 * Runs a home screen that lists phrases matching a word, searches them as the user types or
 * speaks, and switches the translation direction. After the view is created, BrowseLoaderTask
 * picks a starting word from history or a default, and getData turns the QueryHelper cursor into
 * the phrases list shown by HomeListAdapter. Each change in the search box calls search, which
 * reloads the list for that text. Tapping changeLayout runs MeaningLoader on the top phrase; it
 * looks up translations, meanings and grammar, then feeds the chosen word back into search. The
 * fragment shares direction state through isEngToLanguage and the Settings singleton's
 * mModeLanguage, and most helpers dereference view!!, so they run only while the view exists.
 */
package com.eltefen.codebhak.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.ModeCursor
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.adapters.HomeListAdapter
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.Mode
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.data.Mode.ModeState
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import com.eltefen.codebhak.data.loader.LoadGrammarId
import com.eltefen.codebhak.data.loader.LoadGrammarPhraseId
import com.eltefen.codebhak.data.loader.LoadGrammarWord
import com.eltefen.codebhak.data.loader.LoadMeaningId
import com.eltefen.codebhak.data.loader.LoadMeaningWord
import com.eltefen.codebhak.data.loader.LoadTranslation
import com.eltefen.codebhak.data.phrase.PhraseContract
import com.eltefen.codebhak.helpers.QueryHelper
import com.eltefen.codebhak.interfaces.Callbacks
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.interfaces.ListAdapterListener
import com.eltefen.codebhak.models.Phrase
import com.eltefen.codebhak.utils.ItemOffsetDecoration
import com.eltefen.codebhak.utils.Utils
import java.util.TreeMap

class HomeFragment : Fragment() {

    /**
     * Built only in initRecyclerView, after the first browse load. Until then it stays null:
     * getData uses a safe call, but notifyChange and notifyDataChanged must not run before it is
     * set.
     */
    private var mAdapter: HomeListAdapter? = null
    /**
     * getData replaces this with a new list on each successful query. changeLayout reads its first
     * entry as the phrase to re-translate.
     */
    private var phrases: ArrayList<Phrase>? = null

    /**
     * The current task is kept so a new lookup can cancel it. cancel(false) does not interrupt
     * doInBackground, but AsyncTask then skips onPostExecute.
     */
    private var meaningLoader: MeaningLoader? = null
    /**
     * Started once from onViewCreated. cancelTasks dereferences it with !!, so it must be set
     * before changeLayout can be tapped.
     */
    private var browseLoader: AsyncTask<Void?, Void?, String>? = null

    /**
     * Set in onAttach from the host activity. Row clicks in the list are forwarded to it.
     */
    private var mCallbacks: Callbacks? = null
    /**
     * True means English to the other language. onCreateView overwrites it from Settings, and
     * changeLayout, detectLanguage and generateTranslations change it later. configureLanguage
     * draws the title from it.
     */
    private var isEngToLanguage = true
    /**
     * The host must assign this before settings results, transitions or clicks use it. Otherwise
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Tells the host about settings changes only when SettingsActivity returned RESULT_OK.
        if (requestCode == Constant.SETTINGS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                fragmentsCommunicationListener.onFragmentsCommunication()
            }
        }
        if (requestCode == Utils.VOICE_SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (text != null) {
                        // The first recognizer candidate goes into the search box. That fires the
                        // TextWatcher from configureSearch, so the list reloads as if the text had
                        // been typed.
                        view!!.findViewById<EditText>(R.id.searchEditText).setText(text[0])
                    }
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The view!! calls in the helpers below only work from here on, once onCreateView has returned
     * the layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.homeTopView).background = Settings.sharedInstance().BACKGROUND_TOP_VIEW_HOME
        view.findViewById<ImageView>(R.id.main_image).background = Settings.sharedInstance().MAIN_IMAGE

        // The Done key only hides the keyboard. Returning true consumes the action, and any other
        // action falls through with false.
        view.findViewById<EditText>(R.id.searchEditText).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(this)
                return@setOnEditorActionListener true
            }
            false
        }
        // Click listeners and the browse load are set up before the TextWatcher. Setting up the
        // views here does not trigger a search.
        performClicks()
        loadBrowsWords()
        configureSearch()
        configureLanguage(isEngToLanguage)
        setTransitionListener()
    }

    /**
     * Each character must be a letter, so "abc" is true and "ab c" is false. An empty string gives
     * true, because all() over no characters is true.
     */
    fun isAlpha(name: String): Boolean {
        return name.toCharArray().all { Character.isLetter(it) }
    }


    /**
     * Reacts to the MotionLayout moving between the starting and searchTop states. Only transition
     * start and completion do any work.
     */
    private fun setTransitionListener() {
        view!!.findViewById<MotionLayout>(R.id.motionLayout).setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionTrigger(p0: MotionLayout?, p1: Int, p2: Boolean, p3: Float) {

            }

            override fun onTransitionStarted(p0: MotionLayout?, startId: Int, endId: Int) {

                // The static "search" label is hidden as soon as the layout leaves its starting
                // state. It is shown again only when the transition completes back at starting.
                if (startId == R.id.starting) {
                    view!!.findViewById<TextView>(R.id.search).visibility = View.GONE
                }

            }

            override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, p3: Float) {

            }

            override fun onTransitionCompleted(p0: MotionLayout?, currentId: Int) {
                if (currentId == R.id.starting) {
                    // Clearing the text fires afterTextChanged with an empty string. That makes
                    // voiceImage visible and runs no search, so voiceImage must be hidden again
                    // after the clear.
                    view!!.findViewById<EditText>(R.id.searchEditText).isEnabled = false

                    // clear search layout
                    view!!.findViewById<EditText>(R.id.searchEditText).text.clear()
                    view!!.findViewById<EditText>(R.id.searchEditText).visibility = View.INVISIBLE
                    view!!.findViewById<ImageView>(R.id.backImageSearch).visibility = View.GONE

                    //allow navigation drawer to open
                    fragmentsCommunicationListener.lockOrUnLockDrawer(false)

                    //show search layout
                    view!!.findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.search).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.searchImage).visibility = View.VISIBLE

                }
                // Reaching searchTop makes the box usable: the keyboard is shown, the field is
                // enabled and focused, and the drawer is locked.
                if (currentId == R.id.searchTop) {
                    //show keyboard
                    val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // SHOW_FORCED toggles the soft keyboard on for the search layout's window. It
                    // is hidden again through hideKeyboard.
                    imm.toggleSoftInputFromWindow(view!!.findViewById<LinearLayout>(R.id.searchLayout).applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)

                    // show search layout
                    view!!.findViewById<EditText>(R.id.searchEditText).isEnabled = true

                    view!!.findViewById<ImageView>(R.id.backImageSearch).visibility = View.VISIBLE
                    view!!.findViewById<EditText>(R.id.searchEditText).visibility = View.VISIBLE
                    view!!.findViewById<EditText>(R.id.searchEditText).requestFocus()

                    view!!.findViewById<ImageView>(R.id.voiceImage).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.searchImage).visibility = View.GONE

                    //disallow navigation drawer to open when just clicked to search edit text
                    fragmentsCommunicationListener.lockOrUnLockDrawer(true)
                }
            }

        })
    }

    /**
     * Launches the platform speech recognizer. The result comes back through onActivityResult
     * under Utils.VOICE_SEARCH_REQUEST_CODE.
     */
    private fun pronounceWord() {

        view!!.findViewById<EditText>(R.id.searchEditText).requestFocus()
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // The recognition language follows the current direction: "en" when translating from
        // English, otherwise Settings' APP_LANGUAGE.
        val LANGUAGE = if (isEngToLanguage) "en" else Settings.sharedInstance().APP_LANGUAGE
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANGUAGE)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        //launching speech
        startActivityForResult(intent, Utils.VOICE_SEARCH_REQUEST_CODE)
    }

    private fun configureSearch() {
        // Each edit does three things in order: icon update, optional direction detection, then a
        // list search.
        view!!.findViewById<EditText>(R.id.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                configureSearchViews(s)

                //detect language
                if (!Utils.isLanguageLatin(Settings.sharedInstance().LANGUAGE_NAME, context!!)) {
                    detectLanguage(s.toString())
                }
                //perform search
                search(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * An empty or null text shows the voice button. Any text shows the clear button instead, so
     * exactly one of the two is visible.
     */
    private fun configureSearchViews(s: Editable?) {
        if (s == null || s.isEmpty()) {
            view!!.findViewById<ImageView>(R.id.closeImage).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.voiceImage).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.closeImage).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
        }
    }

    /**
     * Empty input leaves the direction as it is. Otherwise the local flag, the title and
     * Settings.mModeLanguage are all updated, and BrowseLoaderTask and generateTranslations read
     * that mode later.
     */
    private fun detectLanguage(style: String) {
        if (style.isNotEmpty()) {
            if (isEnglish(style)) {
                //English to language
                isEngToLanguage = true
                configureLanguage(true)
                Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER
            } else {
                // Language to english
                isEngToLanguage = false
                configureLanguage(false)
                Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_ANOTHER_TO_MAIN
            }
        }
    }

    /**
     * Returns true if the input contains any digit or any non-word character (\W as Android reads
     * it, Unicode letters and marks being word characters), or consists only of Latin letters and
     * spaces. For example, "ab1" counts as English because of the digit.
     */
    private fun isEnglish(input: String): Boolean {
        val regEx = "[^\\p{L}\\p{M}\\p{N}_]|\\d|^[a-zA-Z ]*\$"
        // The empty-string guard matters: the anchored alternative ^[a-zA-Z ]*$ also matches "",
        // so without the guard empty input would count as English.
        return input != "" && Regex(regEx).containsMatchIn(input)
    }

    fun clearSearchLayout() {
        // The box is cleared only when it has text. Clearing fires the TextWatcher, which restores
        // the voice icon, and search ignores the empty string.
        if (view!!.findViewById<EditText>(R.id.searchEditText).text.isNotEmpty()) {
            view!!.findViewById<EditText>(R.id.searchEditText).text.clear()
        }
    }


    /**
     * Any earlier browse task is cancelled first, so only the newest one reaches onPostExecute.
     */
    private fun loadBrowsWords() {
        if (browseLoader != null) {
            browseLoader!!.cancel(false)
        }
        browseLoader = BrowseLoaderTask().execute()
    }


    /**
     * With isEngToLanguage true and translateFromEnglish null or true, the method returns early
     * with the English-first icons and the title "English To <LANGUAGE_NAME>". Passing (true,
     * false) redraws the reversed icons and the title "<LANGUAGE_NAME> To English", matching the
     * false branch.
     */
    fun configureLanguage(isEngToLanguage: Boolean, translateFromEnglish: Boolean? = null) {
        //English to language
        if (isEngToLanguage) {
            view!!.findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance.SWICH_BA)
            view!!.findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance.SWICH_AB)
            view!!.findViewById<TextView>(R.id.languageTitle).text = "${"English" + " To "}${Settings.sharedInstance().LANGUAGE_NAME}"
            if (translateFromEnglish == null || translateFromEnglish) return
            view!!.findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance.SWICH_AB)
            view!!.findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance.SWICH_BA)
            view!!.findViewById<TextView>(R.id.languageTitle).text = "${Settings.sharedInstance().LANGUAGE_NAME + " To "}${"English"}"

        }
        // Language to English
        else {
            view!!.findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance.SWICH_AB)
            view!!.findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance.SWICH_BA)
            view!!.findViewById<TextView>(R.id.languageTitle).text = "${Settings.sharedInstance().LANGUAGE_NAME + " To "}${"English"}"
        }
    }


    /**
     * Picks the word whose phrases are listed when the screen opens. onPostExecute runs on the
     * main thread, so the QueryHelper query in getData runs there too.
     */
    inner class BrowseLoaderTask : AsyncTask<Void?, Void?, String>() {

        override fun onPostExecute(word: String) {
            super.onPostExecute(word)
            // getData runs before initRecyclerView. On this first load mAdapter is still null, so
            // the list reaches the adapter through its constructor.
            getData(word)
            initRecyclerView()
        }

        override fun doInBackground(vararg p0: Void?): String {
            // With no mode saved yet, the default English word is used.
            if (Settings.sharedInstance().mModeLanguage == null) {
                return Settings.sharedInstance().DEFAULT_ENGLISH_WORD
            } else {
                when (Settings.sharedInstance().mModeLanguage) {
                    ModeLanguage.MODE_ANOTHER_TO_MAIN -> {
                        // The latest history word for this direction is used, with
                        // DEFAULT_ANOTHER_WORD when the history is empty.
                        var firstWordFromHistory = getFirstWordFromHistory(ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName())
                        if (firstWordFromHistory.isEmpty()) {
                            firstWordFromHistory = Settings.sharedInstance().DEFAULT_ANOTHER_WORD
                        }
                        return firstWordFromHistory

                    }
                    ModeLanguage.MODE_MAIN_TO_ANOTHER -> {
                        var firstWordFromHistory = getFirstWordFromHistory(ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName())
                        if (firstWordFromHistory.isEmpty()) {
                            firstWordFromHistory = Settings.sharedInstance().DEFAULT_ENGLISH_WORD
                        }
                        // Only this direction also stores the chosen word in Settings.KEYWORD.
                        Settings.sharedInstance().KEYWORD = firstWordFromHistory
                        return firstWordFromHistory
                    }
                    else -> {
                    }
                }
            }
            // Reached only for other mode values. The empty word is passed to getData unchanged.
            return ""
        }

    }

    /**
     * Reads the history provider's rows whose wordLanguage equals the given name. moveToLast takes
     * the last row in the provider's default order, and "" is returned when no row matches.
     */
    private fun getFirstWordFromHistory(language: String): String {
        var tempWord = ""
        val PROJECTION = arrayOf("wordbookID", "word")
        val SELECTION = "wordLanguage=? "
        val selectionArgs = arrayOf(language)
        WordbookHistoryProvider.Instance()
        val mCursor = requireActivity().contentResolver.query(WordbookHistoryProvider.CONTENT_URI, PROJECTION, SELECTION, selectionArgs, null)!!
        if (mCursor.moveToLast()) {
            tempWord = mCursor.getString(mCursor.getColumnIndex("word"))
        }
        mCursor.close()
        return tempWord
    }


    /**
     * Makes a new adapter over the current phrases list. Tapping a row reports NAME, the position
     * and the word to mCallbacks, then sets the global mode to WORDBOOK_BROWSE.
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = HomeListAdapter(phrases, requireActivity())
        mAdapter!!.setListAdapterListener(object : ListAdapterListener {
            override fun onStartLoadRow(position: Int) {

            }

            override fun onClick(word: String, pos: Int) {
                mCallbacks!!.onItemSelected(NAME, pos, word, null)
                ModeState.mMode = Mode.WORDBOOK_BROWSE
            }
        })
        // The item gap is 1 dp converted to pixels for this device.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemOffsetDecoration(Utils.convertDpToPixel(1f, requireContext()).toInt()))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    /**
     * A null cursor leaves phrases, the adapter and the empty view untouched. Otherwise the list
     * is rebuilt and emptyView is shown only when no rows remain.
     */
    private fun getData(word: String) {
        val cursor: Cursor? = QueryHelper.getCoursorFromQuery(requireActivity(), word)
        if (cursor != null) {
            phrases = ArrayList<Phrase>()
            cursor.moveToFirst()
            var lastTempWord: String? = ""
            while (!cursor.isAfterLast) {
                val phrase = Phrase()
                val tempWord = cursor.getString(cursor.getColumnIndex("phrase"))
                // skip rows repeating the previous phrase
                if (lastTempWord != null && tempWord != null && lastTempWord.trim { it <= ' ' } == tempWord.trim { it <= ' ' }) {
                    cursor.moveToNext()
                    continue
                }
                lastTempWord = tempWord
                phrase.phrase = tempWord
                // The row's _id column becomes the phrase id given to the adapter.
                phrase.id = cursor.getInt(cursor.getColumnIndex("_id"))
                phrases!!.add(phrase)
                cursor.moveToNext()
            }
            cursor.close()
            if (phrases!!.size == 0){
                view!!.findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
            }else{
                view!!.findViewById<View>(R.id.emptyView).visibility = View.GONE
            }
            mAdapter?.setPhrases(phrases)
        }
    }

    fun notifyChange() {
        mAdapter!!.notifyChangeHomeList()
    }

    fun notifyDataChanged() {
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * When the fragment is shown, the search box can take focus again. When it is hidden, the box
     * cannot take focus and both the clear and voice icons are hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (view!!.findViewById<EditText>(R.id.searchEditText) != null) {
                view!!.findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = true
                view!!.findViewById<EditText>(R.id.searchEditText).isFocusable = true
            }

        }
        if (!isVisibleToUser) {
            if (view!!.findViewById<EditText>(R.id.searchEditText) != null) {
                view!!.findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = false
                view!!.findViewById<EditText>(R.id.searchEditText).isFocusable = false

                if (view!!.findViewById<ImageView>(R.id.closeImage).visibility == View.VISIBLE) {
                    view!!.findViewById<ImageView>(R.id.closeImage).visibility = View.GONE
                }
                if (view!!.findViewById<ImageView>(R.id.voiceImage).visibility == View.VISIBLE) {
                    view!!.findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
                }
            }
        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context
        // Attaching to a host that does not implement Callbacks fails at once with
        // IllegalStateException.
        if (activity !is Callbacks) {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }
        mCallbacks = activity
    }

    fun search(s: String?) {
        selectItem(s)
    }

    /**
     * Null or empty text is ignored, so clearing the box keeps the last list on screen.
     */
    private fun selectItem(s: String?) {
        val selectedWord = s
        if (selectedWord != null && selectedWord.isNotEmpty()) {
            getData(selectedWord)
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater!!.inflate(R.layout.fragment_home, container, false)
        Utils.initKeyboard(view)
        // Only a saved MODE_MAIN_TO_ANOTHER gives English-first. A null mode gives false here,
        // although BrowseLoaderTask treats null as English.
        isEngToLanguage = Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER
        return view
    }

    private fun performClicks() {
        view!!.findViewById<ImageView>(R.id.settings).setOnClickListener {
            // A RESULT_OK from settings reaches the host through onActivityResult.
            startActivityForResult(Intent(context, SettingsActivity::class.java), Constant.SETTINGS_REQUEST_CODE)
            activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
        view!!.findViewById<ImageView>(R.id.camera).setOnClickListener {
            fragmentsCommunicationListener.startImageDetection()
        }

        // Flipping the direction updates the title only after MeaningLoader finishes. With an
        // empty list no loader runs, so only the flag changes.
        view!!.findViewById<LinearLayout>(R.id.changeLayout).setOnClickListener {
            cancelTasks()
            //CHANGE LANGUAGE DIRECTION
            isEngToLanguage = !isEngToLanguage
            // Switching direction re-translates the top listed phrase, once the list has loaded.
            if (!phrases.isNullOrEmpty()) {
                // The top phrase is translated, and the translation becomes the new search term.
                loadTranslatedWord(phrases!![0].phrase!!)
            }
        }
        view!!.findViewById<ImageView>(R.id.voiceImage).setOnClickListener {
            pronounceWord()
        }
        view!!.findViewById<ImageView>(R.id.more).setOnClickListener {
            fragmentsCommunicationListener.openNavigationDrawer()
        }
        view!!.findViewById<ImageView>(R.id.closeImage).setOnClickListener {
            //clear search edit text
            view!!.findViewById<EditText>(R.id.searchEditText).text.clear()
        }
        view!!.findViewById<ImageView>(R.id.backImageSearch).setOnClickListener {
            hideKeyboard(this)
            // The clear and the return to the starting state run 200 ms after the keyboard hide
            // request, on the current thread's looper.
            Handler(Looper.myLooper()!!).postDelayed(Runnable {
                //clear search edit text
                view!!.findViewById<EditText>(R.id.searchEditText).text.clear()
                view!!.findViewById<MotionLayout>(R.id.motionLayout).transitionToStart()
            }, 200L)


        }
        view!!.findViewById<LinearLayout>(R.id.searchLayout).setOnClickListener {

            // The state changes that follow this transition are handled in setTransitionListener.
            view!!.findViewById<MotionLayout>(R.id.motionLayout).transitionToEnd()

        }
    }

    /**
     * Does nothing when the fragment has no view or is not attached to an activity.
     */
    private fun hideKeyboard(fragment: Fragment) {
        fragment.view?.let { v ->
            fragment.activity?.let { a ->
                hideKeyboard(a, v)
            }
        }
    }

    private fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The progress bar shown here is hidden in MeaningLoader.onPostExecute. Any earlier lookup is
     * cancelled before a new one starts.
     */
    private fun loadTranslatedWord(selectedWord: String) {
        view!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        if (meaningLoader != null) {
            meaningLoader!!.cancel(false)
        }
        executeMeaningLoader(selectedWord)
    }

    /**
     * Runs on the worker thread: it queries mUri for mSelectionWord, collects mReturnedColumns
     * from each row and loads related data into wordMap. On the main thread it picks one result
     * word and searches for it.
     */
    inner class MeaningLoader(private val mUri: Uri, private val mProjection: Array<String>, private val mSelection: String, private val mSelectionArgs: Array<String>, private val mSortOrder: String?, private val mReturnedColumns: Array<String>, mActivity: Activity?, mode: ModeCursor?, private val mSelectionWord: String) : AsyncTask<Void?, Void?, List<String>?>() {

        override fun onPostExecute(aVoid: List<String>?) {
            super.onPostExecute(aVoid)
            Utils.switchLanguage()
            // A non-null result means ids were found and loadData filled wordMap. A null result,
            // whether from no rows or a finishing activity, goes through an empty map and falls
            // back to ANOTHER_WORD.
            if (mActivity != null) {
                if (aVoid != null) {
                    generateResult(wordMap, mSelectionWord, currentID)
                } else {
                    generateResult(TreeMap(), mSelectionWord, "")
                }
            }
            // The direction flag may have been changed by generateTranslations, so the title is
            // redrawn afterwards.
            configureLanguage(isEngToLanguage)
            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
        }

        // searches the first non-empty translation, or the fallback word when none is found
        private fun generateResult(wordMap: TreeMap<String, List<String>>?, word: String, ID: String?) {
            // TreeMap visits keys in string order: "Aparan" before "B" before "C", because 'A'
            // (65) sorts before 'B' (66) and 'C' (67). Meaning words are tried first, then
            // translations. A grammar entry reached first stops the scan with an empty result,
            // which falls back to ANOTHER_WORD.
            var result = ""

            loop@ for (key in wordMap!!.keys) {
                val words = wordMap[key]!!
                for (aWord in words) {
                    if (aWord.isNotEmpty()) {
                        when (key) {

                            MAP_KEY_TRANSLATION -> {
                                val translation = generateTranslations(aWord)
                                println(translation)
                                result = translation
                                if (translation.isNotEmpty()) break@loop
                            }
                            MAP_KEY_MEANING_WORD -> {
                                // Meaning entries hold HTML, so tags are stripped first.
                                // FROM_HTML_MODE_LEGACY is used from API 24 (N), and the older
                                // one-argument call below that.
                                val translation = generateTranslations((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(aWord, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(aWord)).toString())
                                println(translation)
                                result = translation
                                if (translation.isNotEmpty()) break@loop
                            }
                            MAP_KEY_GRAMMAR -> {
                                result = ""
                                break@loop
                            }

                        }
                    }
                }
            }
            if (result.isEmpty()) {
                result = Settings.sharedInstance().ANOTHER_WORD
            }
            search(result)
        }

        private fun generateTranslations(value: String): String{
            // Commas become line breaks, so "cat, dog" splits into "cat" and " dog".
            val temp = value.replace(",", "\n")
            var candidate = temp
            val list = temp.lines().toMutableList()
            for (i in 0 until list.size) {
                // In English-to-language mode, lines containing ':' are skipped and the first
                // other non-empty line is returned trimmed. "cat, dog" gives "cat". This also sets
                // isEngToLanguage as a side effect.
                if (Settings.sharedInstance().mModeLanguage === ModeLanguage.MODE_MAIN_TO_ANOTHER) {
                    isEngToLanguage = true
                    if (list[i].contains(':')) continue
                    candidate = list[i].trim()
                    if (list[i].isNotEmpty()) {
                        return list[i].trim()
                    }
                } else {
                    isEngToLanguage = false
                    // Language to english
                    list[i] = list[i].replace("[A-Za-z0-9 ]|[^\\p{L}\\p{M}\\p{N}_]|[;]".toRegex(), "")
                    candidate = list[i].trim()
                    if (list[i].isNotEmpty()) {
                        return list[i].trim()
                    }
                }
            }
            // Reached when no line returns early. It is then the last processed line trimmed, or
            // the whole comma-replaced text when every line was skipped.
            return candidate
        }

        /**
         * Every loader's run() is called in turn from doInBackground, and onPostExecute reads
         * wordMap afterwards. A key is stored only when its list is non-empty, and meanings and
         * grammar need chained id lookups first.
         */
        private fun loadData(currentIDs: List<String>) {
            wordMap = TreeMap()
            val textTranslation = LoadTranslation(mActivity, currentIDs)
            textTranslation.setTranslationCallBack { translation -> if (translation.isNotEmpty()) wordMap!![MAP_KEY_TRANSLATION] = translation }
            textTranslation.run()

            val meaningIdLoader = LoadMeaningId(mActivity, currentIDs)
            meaningIdLoader.setOnMeaningIdCallBack { meaningIds ->
                if (!meaningIds.isEmpty()) {
                    val meaningWordLoader = LoadMeaningWord(mActivity, meaningIds)
                    meaningWordLoader.setOnMeaningWordCallBack { meaningWords ->
                        if (meaningWords.isNotEmpty()) {
                            wordMap!![MAP_KEY_MEANING_WORD] = meaningWords
                        }
                    }
                    meaningWordLoader.run()
                }
            }
            meaningIdLoader.run()

            // The grammar chain starts from the selected word itself, not from the phrase ids.
            val grammarPhraseIdLoader = LoadGrammarPhraseId(mActivity, mSelectionWord)
            grammarPhraseIdLoader.setOnGrammarPhraseIdCallBack { grammarPhraseIds ->
                if (!grammarPhraseIds.isEmpty()) {
                    val grammarIdLoader = LoadGrammarId(mActivity, grammarPhraseIds)
                    grammarIdLoader.setOnGrammarIdCallBack { grammarIds ->
                        if (!grammarIds.isEmpty()) {
                            val grammarWordLoader = LoadGrammarWord(mActivity, grammarIds)
                            grammarWordLoader.setOnGrammarWordCallBack { grammarWords ->
                                if (!grammarWords.isEmpty()) {
                                    wordMap!![MAP_KEY_GRAMMAR] = grammarWords
                                }
                            }
                            grammarWordLoader.run()
                        }
                    }
                    grammarIdLoader.run()
                }
            }
            grammarPhraseIdLoader.run()
        }

        /**
         * Set to the first id returned by the query and passed on to generateResult.
         */
        private var currentID: String? = null

        /**
         * Stays null until loadData runs, which happens only when the query returns at least one
         * id.
         */
        private var wordMap: TreeMap<String, List<String>>? = null

        override fun doInBackground(vararg p0: Void?): List<String>? {
            val currentIDs = ArrayList<String>()
            // A finishing activity skips the query entirely and yields a null result.
            if (mActivity!!.isFinishing) return null
            val cursor = mActivity.contentResolver.query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder)
            cursor!!.moveToFirst()
            while (!cursor.isAfterLast) {
                // Each row adds one value per returned column. With executeMeaningLoader's
                // arguments that is just the "id" column.
                for (returnedColumn in mReturnedColumns) {
                    currentIDs.add(cursor.getString(cursor.getColumnIndex(returnedColumn)))
                }
                cursor.moveToNext()
            }
            cursor.close()
            if (currentIDs.size > 0) {
                currentID = currentIDs[0]
                loadData(currentIDs)
                return currentIDs
            }
            return null
        }

        /**
         * The sort order of these keys decides the order in which generateResult tries the map.
         */
        private val MAP_KEY_GRAMMAR = "C"
        private val MAP_KEY_TRANSLATION = "B"
        private val MAP_KEY_MEANING_WORD = "Aparan"

        private val mActivity: Activity? = mActivity

    }

    /**
     * Only the browse task is cancelled here. A running MeaningLoader is cancelled separately in
     * loadTranslatedWord.
     */
    private fun cancelTasks() {
        browseLoader!!.cancel(false)
    }

    /**
     * Looks up the ids of phrase rows whose `phrase` equals the word. The same "id" projection is
     * used as the returned columns.
     */
    private fun executeMeaningLoader(selectedWord: String) {
        val PROJECTION = arrayOf("id")
        val SELECTION = "`phrase` = ? "
        val selectionArgs = arrayOf(selectedWord)
        meaningLoader = MeaningLoader(PhraseContract.CONTENT_URI, PROJECTION, SELECTION, selectionArgs, null, PROJECTION, requireActivity(), ModeCursor.PHRASE_ID, selectedWord)
        meaningLoader!!.execute()
    }

    companion object {

        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }

        /**
         * Passed to Callbacks.onItemSelected as the source of a row click.
         */
        const val NAME = "wordbook_home"
    }


}
