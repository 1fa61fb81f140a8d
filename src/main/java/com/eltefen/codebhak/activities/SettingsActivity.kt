/*
 * Shows a vertical list of settings and turns each tapped row into an action: a font-size dialog,
 * a confirmation dialog that clears favorites or history, a store rating page, a purchase flow, a
 * link share, or a support page. The font choice is kept in the default SharedPreferences as both
 * an index and a display string, and the adapter is refreshed so the rows pick it up. Ads depend
 * on Constant.PRODUCT_PURCHASED: when it is false, back presses show an interstitial and onAdClose
 * finishes the screen. The billing singleton reports results through the two settings callbacks,
 * which hide the banner, save the purchase and notify fragments through the companion listener.
 */
package com.eltefen.codebhak.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.AdFragment
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.DataLoader.ShowInterestical
import com.eltefen.codebhak.R
import com.eltefen.codebhak.adapters.SettingsAdapter
import com.eltefen.codebhak.billing.BillingClientLifecycle
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.appdata.AppDataContract
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider
import com.eltefen.codebhak.enums.SettingsEnum
import com.eltefen.codebhak.interfaces.CloseAdListener
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.utils.Utils
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

/**
 * Implements CloseAdListener so the interstitial can report its closing, and the billing settings
 * interface so purchase results come back to this screen.
 */
class SettingsActivity : AppCompatActivity(), CloseAdListener,
    BillingClientLifecycle.BillingInterfaceSettings {
    private var settingsAdapter: SettingsAdapter? = null
    /**
     * Index of the chosen child in the font-size RadioGroup, read from preferences when the dialog
     * opens and written when OK is tapped; the same index selects from pref_textSize_entries, so
     * the array order must match the order of the radio children.
     */
    private var selectedRadioButton = 0
    /**
     * Stays null when the product was already purchased at onCreate.
     */
    private var showInterestical: ShowInterestical? = null

    /**
     * Maps the checked id back to a child position, so the result is an index among the group's
     * direct children rather than a view id.
     */
    private fun getRadioButtonPosition(radioGroup: RadioGroup): Int {
        val selectedId = radioGroup.checkedRadioButtonId
        val radioButton = radioGroup.findViewById<View>(selectedId)
        return radioGroup.indexOfChild(radioButton)
    }

    private fun goToMarket() {
        // The market scheme is handled by an installed store app; the catch below falls back to
        // the web listing when none exists.
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // FLAG_ACTIVITY_NEW_DOCUMENT only exists from API 21, so the flags that open the store as
        // its own task and keep it out of history are added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No store app installed, open the store page in a browser instead
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    private fun initializeRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        settingsAdapter = SettingsAdapter(this)
        settingsAdapter!!.setOnClickListener(object : SettingsAdapter.OnClickListener {
            override fun onClick(se: SettingsEnum?) {
                if (se != null) {
                    when (se) {
                        SettingsEnum.FONT_SIZE -> {
                            showFontSizeAlert()
                        }
                        SettingsEnum.CLEAR_FAVORITES -> {
                            showClearAlert(SettingsEnum.CLEAR_FAVORITES)
                        }
                        SettingsEnum.CLEAR_HISTORY -> {
                            showClearAlert(SettingsEnum.CLEAR_HISTORY)
                        }
                        SettingsEnum.RATE -> {
                            goToMarket()
                        }
                        SettingsEnum.REMOVE_ADS -> {
                            // Clears the shared flag before the singleton is pointed at this
                            // activity and started; its results arrive through
                            // onPurchasedInSettings or alreadyOwnedInSettings.
                            Constant.REMOVE_ADS_FROM_NAVIGATION = false
                            BillingClientLifecycle.getInstance(application).activity = this@SettingsActivity
                            BillingClientLifecycle.getInstance(application).create()
                        }
                        SettingsEnum.FACEBOOK_SHARE -> {
                            // Shares the app's store listing URL; AUTOMATIC lets the share SDK
                            // pick how the dialog is shown.
                            val content = ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + applicationContext.packageName))
                                .build()
                            val shareDialog = ShareDialog(this@SettingsActivity)
                            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
                        }
                        SettingsEnum.SUPPORT -> {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://www.facebook.com/pages/Example-Page/100000000000000")
                                )
                            )
                        }
                        else -> {
                        }
                    }
                }
            }
        })
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = settingsAdapter
    }

    private fun performBackClick() {
        // Back goes through the overridden onBackPressed, so it may show an interstitial instead
        // of closing at once.
        findViewById<View>(R.id.back).setOnClickListener { v: View? -> onBackPressed() }
        // When opened with "switchToHomeKey" set to "FromDetailsActivity", MainActivity is started
        // with CLEAR_TOP so activities above it are removed; otherwise this behaves like back. In
        // both cases the home fragment is then selected through the companion listener.
        findViewById<View>(R.id.home).setOnClickListener { v: View? ->
            val switchToHome = intent.getStringExtra("switchToHomeKey")
            if (switchToHome != null && switchToHome == "FromDetailsActivity") {
                val intent = Intent(applicationContext, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } else onBackPressed()
            fragmentsCommunicationListener.switchToHomeFragment()
        }
    }

    /**
     * Each child is cast to RadioButton and indexed into the names array, so the group must
     * contain only radio buttons and the array needs at least childCount entries.
     */
    private fun setRadioGroupItemNames(radioGroup: RadioGroup, radioItemNames: Array<String>) {
        for (i in 0 until radioGroup.childCount) {
            val radioButton = radioGroup.getChildAt(i) as RadioButton
            radioButton.text = radioItemNames[i]
            println(radioItemNames[i])
        }
    }

    /**
     * Inflates the layout that matches the kind of clearing; both layouts must provide ok, cancel
     * and title views.
     */
    private fun showClearAlert(se: SettingsEnum) {
        var v: View? = null
        v = when (se) {
            SettingsEnum.CLEAR_FAVORITES -> {
                layoutInflater.inflate(R.layout.alert_clear_favorites, null)
            }
            SettingsEnum.CLEAR_HISTORY -> {
                layoutInflater.inflate(R.layout.alert_clear_history, null)
            }
            else -> {
                null
            }
        }
        val okButton = v!!.findViewById<TextView>(R.id.ok)
        val cancelButton = v.findViewById<TextView>(R.id.cancel)
        val titleTextView = v.findViewById<TextView>(R.id.title)
        titleTextView.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        okButton.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        val builder = AlertDialog.Builder(this)
        builder.setView(v)
        // show() creates and displays the dialog in one step; listeners are wired only if it has a
        // window.
        val alertDialog = builder.show()
        val window = alertDialog.window
        if (window != null) {
            alertDialog.setCancelable(true)
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            okButton.setOnClickListener {
                when (se) {
                    SettingsEnum.CLEAR_FAVORITES -> {
                        // A null selection deletes every row behind the favorites provider.
                        contentResolver.delete(WordbookFavoritesProvider.CONTENT_URI, null, null)
                        // The result extra tells the caller which list was emptied; here it is
                        // added to the launching intent, while the history branch builds a new
                        // Intent.
                        setResult(RESULT_OK, intent.putExtra("data", STRING_DATA_FAVORITES))
                        Toast.makeText(
                            this,
                            getString(R.string.toast_clear_wordbook_favorites),
                            Toast.LENGTH_SHORT
                        ).show()
                        alertDialog.dismiss()
                    }
                    SettingsEnum.CLEAR_HISTORY -> {
                        contentResolver.delete(AppDataContract.WordbookHistory.CONTENT_URI, null, null)
                        Toast.makeText(
                            this,
                            getString(R.string.toast_clear_history),
                            Toast.LENGTH_SHORT
                        ).show()
                        alertDialog.dismiss()
                        val intent = Intent()
                        intent.putExtra("data", STRING_DATA_HISTORY)
                        setResult(RESULT_OK, intent)
                    }
                    else -> {
                    }
                }
            }
            //Cancel
            cancelButton.setOnClickListener { alertDialog.dismiss() }
        }
    }

    /**
     * Opens a dialog that pre-checks the saved font size and saves the newly checked size on OK.
     */
    private fun showFontSizeAlert() {
        val radioItemNames =
            this@SettingsActivity.resources.getStringArray(R.array.pref_textSize_entries)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@SettingsActivity)
        val v = layoutInflater.inflate(R.layout.alert_text_size, null)
        val radioGroup = v.findViewById<RadioGroup>(R.id.radioGroup)
        val okButton = v.findViewById<TextView>(R.id.ok)
        val cancelButton = v.findViewById<TextView>(R.id.cancel)
        val fontTitleTextView = v.findViewById<TextView>(R.id.fontTitle)
        fontTitleTextView.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        okButton.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        val builder = AlertDialog.Builder(this)
        builder.setView(v)
        val alertDialog = builder.show()
        val window = alertDialog.window
        if (window != null) {
            // Falls back to index 1 when nothing has been saved yet, so the group needs at least
            // two children.
            selectedRadioButton = sharedPref.getInt(getString(R.string.radio_button_Key), 1)
            val radioBtn = radioGroup.getChildAt(selectedRadioButton) as RadioButton
            radioBtn.isChecked = true
            setRadioGroupItemNames(radioGroup, radioItemNames)
            alertDialog.setCancelable(true)
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            //OK
            okButton.setOnClickListener {
                val editor = PreferenceManager.getDefaultSharedPreferences(this@SettingsActivity).edit()
                val sizeKey = getString(R.string.pref_textSize_key)
                val radioKey = getString(R.string.radio_button_Key)
                // If the second button is checked, the index is 1, so radioItemNames[1] is stored
                // under the size key and 1 under the radio key for restoring the check next time.
                selectedRadioButton = getRadioButtonPosition(radioGroup)
                editor.putString(
                    sizeKey,
                    radioItemNames[selectedRadioButton]
                ).apply()
                editor.putInt(radioKey, selectedRadioButton).apply()
                //update font size
                settingsAdapter!!.notifyDataSetChanged()
                alertDialog.dismiss()
            }
            //Cancel
            cancelButton.setOnClickListener { alertDialog.dismiss() }
        }
    }

    /**
     * The purchase is marked both in memory and in preferences under "PURCHASED", so it holds for
     * this run and for later launches.
     */
    override fun onPurchasedInSettings() {
        val admobView = findViewById<FrameLayout>(R.id.admobView)
        admobView.visibility = View.GONE
        Constant.PRODUCT_PURCHASED = true
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
            "PURCHASED", true
        ).apply()
        fragmentsCommunicationListener.updateFragmentsListener()
    }

    /**
     * Same bookkeeping as a new purchase, plus an alert telling the user the item is already
     * owned.
     */
    override fun alreadyOwnedInSettings() {
        val admobView = findViewById<FrameLayout>(R.id.admobView)
        admobView.visibility = View.GONE
        Constant.PRODUCT_PURCHASED = true
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
            "PURCHASED", true
        ).apply()
        Utils.showPurchasedAlert(layoutInflater, this)
        fragmentsCommunicationListener.updateFragmentsListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(Settings.sharedInstance().SETTINGS_ACTIVITY_THEME)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The interstitial is built only for unpaid users; onBackPressed checks the same flag
        // before using it.
        if (!Constant.PRODUCT_PURCHASED) {
            showInterestical = ShowInterestical(this, this)
        }
        val rootView = findViewById<View>(R.id.root_layout)
        rootView.setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        initializeRecyclerView()

        //Load Admob Banner
        //Adding banner fragment
        if (!Constant.PRODUCT_PURCHASED && Constant.isShowBanners) {
            supportFragmentManager.beginTransaction().replace(
                R.id.admobView,
                AdFragment()
            ).commit()
        }
        performBackClick()
        val billingClientLifecycle:
                BillingClientLifecycle =
            BillingClientLifecycle.getInstance(application)
        // Registers this activity so the billing singleton sends its settings callbacks here.
        billingClientLifecycle.setBillingInterfaceSettings(this)
    }

    /**
     * Runs when the interstitial closes: it turns back on the back button disabled in
     * onBackPressed and then closes the screen.
     */
    override fun onAdClose() {
        val back = findViewById<View>(R.id.back)
        back.isEnabled = true
        finish()
    }

    override fun onBackPressed() {
        // When ads apply, finishing waits for onAdClose; the back view stays disabled until then
        // so that repeated taps cannot show the ad again.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        setResult(RESULT_OK)
        if (!Constant.PRODUCT_PURCHASED) {
            showInterestical!!.show()
        } else finish()
        val back = findViewById<View>(R.id.back)
        back.isEnabled = false
    }

    companion object {
        /**
         * Key constant kept with the result values below.
         */
        const val PREFERENCES_KEY = "PREFERENCES_KEY"
        /**
         * Values of the "data" result extra that identify which list was cleared.
         */
        const val STRING_DATA_FAVORITES = "stringDataFavorites"
        const val STRING_DATA_HISTORY = "stringDataHistory"

        //Fragment Communication Listener
        lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener
    }
}
