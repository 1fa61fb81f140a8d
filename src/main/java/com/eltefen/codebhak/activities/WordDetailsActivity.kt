/*
 * Shows one word's details in a fragment and returns the user's next choice to the calling screen
 * as an activity result. onCreate reads the wordbook id, word and progress flag from the launching
 * intent. It builds the fragment, stores it in the fragment class's shared static slot and puts it
 * in the container, then sets button visibility from preferences and wires the clicks. The Google
 * and Wikipedia buttons open BrowserActivity for a result. Leaving goes through onBackPressed:
 * unless the product is purchased, it shows an interstitial and finishes only when onAdClose is
 * called.
 */
package com.eltefen.codebhak.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.DataLoader.ShowInterestical
import com.eltefen.codebhak.R
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.enums.SettingsEnum
import com.eltefen.codebhak.helpers.WikipediaUrlFoundManager
import com.eltefen.codebhak.interfaces.CloseAdListener
import com.eltefen.codebhak.utils.Utils
import com.eltefen.codebhak.wordbook.WordbookDetailFragment

import kotlinx.android.synthetic.main.activity_word_details.*

class WordDetailsActivity : AppCompatActivity(), WordbookDetailFragment.WordBookDetailInterface, WordbookDetailFragment.OnDetailFragmentSearchLisener, CloseAdListener {
    // Keys for the extras the launching intent is expected to carry.
    companion object {
        //ARGS
        const val ARG_WORDBOOK_ID = "wordbook_id"
        const val ARG_PROGRESS = "progress_bar"
        const val ARG_WORD = "word"
    }

    private var isEngToLanguage: Boolean = true
    // Holds -1 when the launching intent had no wordbook id, because of the getIntExtra default
    // below.
    private var mWordbookId: Int = 0
    private var mProgress: Boolean = false
    private var mWord: String? = null

    override fun onActionBarHide() {
    }

    override fun onActionBarShow() {
    }

    private lateinit var wordbookDetailFragment: WordbookDetailFragment
    private var showInterestical: ShowInterestical? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(Settings.sharedInstance().WORD_DETAILS_ACTIVITY)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_details)
        if (!Constant.PRODUCT_PURCHASED) {
            // Created only for unpurchased builds; otherwise it stays null, and onBackPressed
            // checks the same flag before dereferencing it.
            showInterestical = ShowInterestical(this, this)
        }
        root_layout.setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        isEngToLanguage = Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER

        intent.getIntExtra(ARG_WORDBOOK_ID, -1).also {
            mWordbookId = it
        }
        intent.getStringExtra(ARG_WORD).also {
            mWord = it
        }

        intent.getBooleanExtra(ARG_PROGRESS,false).also {
            mProgress = it
        }
        // The caller's "entry" extra is forwarded under the same key, while the progress flag is
        // renamed to "progressBar" for the fragment.
        val bundle = Bundle()
        bundle.putString("entry", getIntent().getStringExtra("entry"))
        bundle.putBoolean("progressBar", mProgress)

        wordbookDetailFragment = WordbookDetailFragment()
        wordbookDetailFragment.setWordBookDetailInterface(this)
        // The static slot is overwritten on every onCreate, so it always refers to the most
        // recently created detail fragment.
        WordbookDetailFragment.mWordbookDetailFragment = wordbookDetailFragment

        WordbookDetailFragment.mWordbookDetailFragment.setaWord(mWord)
        WordbookDetailFragment.mWordbookDetailFragment.setaWordId(mWordbookId)
        WordbookDetailFragment.mWordbookDetailFragment.setArguments(bundle)

        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.item_detail_container,
                WordbookDetailFragment.mWordbookDetailFragment
            ).commitAllowingStateLoss()
        setButtonsVisibility()
        initClickOnViews()

    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = currentFocus

        // When nothing has focus, the view is null and a null token is passed.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }
    private fun initClickOnViews() {

        // The details button acts as back, so it also goes through the interstitial flow in
        // onBackPressed.
        details.setOnClickListener {
            onBackPressed()
        }

        settings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("switchToHomeKey", "FromDetailsActivity")
            // The result comes back in onActivityResult, which refreshes the buttons and the
            // fragment only on RESULT_OK.
            startActivityForResult(intent, Constant.Settings_CONFIGURATION_REQUSET)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }

        wikipedia.setOnClickListener {
            // The dialog is dismissed on both the error and the success callback; each callback
            // posts its UI work with runOnUiThread.
            val loadingDialog = Dialog(this@WordDetailsActivity)
            Utils.showLoadingDialog(loadingDialog, this@WordDetailsActivity)
            WikipediaUrlFoundManager.sharedInstance().translateText(mWord, object : WikipediaUrlFoundManager.OnFinish {
                override fun onError() {
                    this@WordDetailsActivity.runOnUiThread {
                        loadingDialog.dismiss()
                        Toast.makeText(this@WordDetailsActivity, getString(R.string.no_page_wikipedia), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFinish(translate: String) {
                    this@WordDetailsActivity.runOnUiThread {
                        val intent = Intent(this@WordDetailsActivity, BrowserActivity::class.java)
                        intent.putExtra("url", translate)
                        intent.putExtra("title", getString(R.string.wikipedia))
                        loadingDialog.dismiss()
                        startActivityForResult(intent, Constant.REQUEST_HOME_CODE)
                    }
                }
            })
        }

        google.setOnClickListener {
            intent = Intent(this, BrowserActivity::class.java)

            // The word is URL-encoded into the query, so "ice cream" becomes q=ice%20cream.
            intent.putExtra("url", "https://www.google.com/search?q=${Uri.encode(mWord)}")
            intent.putExtra("title", getString(R.string.google))
            startActivityForResult(intent, Constant.REQUEST_HOME_CODE)
        }
    }


    // Each flag is read from the private settings preferences and falls back to its enum default
    // when unset; GONE also removes the button from the layout.
    private fun setButtonsVisibility() {
        val sharedPreferences = getSharedPreferences(SettingsActivity.PREFERENCES_KEY, Activity.MODE_PRIVATE)
        val isWikipediaVisibility = sharedPreferences.getBoolean(
            SettingsEnum.WIKIPEDIA.getKey(this@WordDetailsActivity),
            SettingsEnum.WIKIPEDIA.isEnabled()
        )
        val isGoogleEngineVisibility = sharedPreferences.getBoolean(
            SettingsEnum.GOOGLE.getKey(this@WordDetailsActivity),
            SettingsEnum.GOOGLE.isEnabled()
        )
        google.visibility = if (isGoogleEngineVisibility) View.VISIBLE else View.GONE
        wikipedia.visibility = if (isWikipediaVisibility) View.VISIBLE else View.GONE

    }


    @SuppressLint("WrongConstant")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings accepted with RESULT_OK may have changed the button flags or the display, so
        // both are reapplied.
        if (Constant.Settings_CONFIGURATION_REQUSET != null && requestCode == Constant.Settings_CONFIGURATION_REQUSET) {
            if (resultCode == Activity.RESULT_OK) {
                setButtonsVisibility()
                wordbookDetailFragment.upDateView()
            }
        }
        // The browser's home result is passed up to this activity's caller and closes this
        // screen too.
        if (Constant.REQUEST_HOME_CODE != null && requestCode == Constant.REQUEST_HOME_CODE) if (resultCode == BrowserActivity.RESULT_HOME_CODE) {
            setResult(BrowserActivity.RESULT_HOME_CODE)
            this.finish()
        }
        // Any OK result checks the purchase flag again and hides the fragment's ad view if it is
        // set; this requires the fragment's view to exist, because of the !!.
        if (resultCode == RESULT_OK) {
            if (Constant.PRODUCT_PURCHASED) {
                wordbookDetailFragment.view!!.findViewById<View>(R.id.admobView)
                    .visibility = View.GONE
            }
        }
    }

    // Returns the translation to MainActivity with REQUEST_CODE_TRANSLATE as the result code and
    // the another-to-main mode name, along with both language flags.
    override fun startTranslate(translation: String?, isEnglish: Boolean, translateFromEnglish: Boolean?) {
        val intent = Intent()
        intent.putExtra(MainActivity.WDA_TEXT, translation)
        intent.putExtra(MainActivity.WDA_LANGUAGE, ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName())
        intent.putExtra("isEnglish", isEnglish)
        intent.putExtra("translateFromEnglish", translateFromEnglish)
        this!!.setResult(MainActivity.REQUEST_CODE_TRANSLATE, intent)
        finish()
    }

    // Called when the interstitial closes; it re-enables the details button, disabled in
    // onBackPressed, before finishing.
    override fun onAdClose() {
        details.isEnabled = true
        finish()
    }

    override fun onBackPressed() {
        // -1 is the value of Activity.RESULT_OK, so the caller sees a normal OK result.
        setResult(-1)

        if (!Constant.PRODUCT_PURCHASED) {
            showInterestical!!.show()
        } else {
            finish()
        }

        // Disabling the details button blocks repeat taps while the ad is showing.
        details.isEnabled = false
    }

    override fun onShareContext(searchedWord: String?) {
        // The searched word is shared as plain text through a chooser with no title.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, searchedWord)
        startActivity(Intent.createChooser(share, null))
    }

    // Sends the selected word back with REQUEST_CODE_WDA and the main-to-another mode; the caller
    // tells this apart from onSearchAnotherWord by the result code.
    override fun onSearchEnglishWord(selectionWord: String?) {
        val intent = Intent()
        intent.putExtra(MainActivity.WDA_TEXT, selectionWord)
        intent.putExtra(MainActivity.WDA_LANGUAGE, ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName())
        this!!.setResult(MainActivity.REQUEST_CODE_WDA, intent)
        finish()
    }

    // Same as onSearchEnglishWord, but uses REQUEST_SUCCESS and the another-to-main mode.
    override fun onSearchAnotherWord(selectionWord: String?) {
        val intent = Intent()
        intent.putExtra(MainActivity.WDA_TEXT, selectionWord)
        intent.putExtra(MainActivity.WDA_LANGUAGE, ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName())
        this!!.setResult(MainActivity.REQUEST_SUCCESS, intent)
        finish()
    }
}
