/*
 * Runs a settings navigation drawer. It inflates the drawer layout and wires each row to an
 * outside action: rating in the store, sharing the store link through a Facebook dialog, opening a
 * Facebook page or the configured website, or starting the billing flow that removes ads. Each row
 * closes the drawer before acting. Layout, toggle and lock handling come from
 * AbstractNavigationDrawer, and the host calls setUpDrawerToggle to bind them. The host Activity
 * must implement NavigationDrawerCallbacks, which is checked in onAttach and released in onDetach.
 */
package com.eltefen.codebhak.navigationdrawer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.billing.BillingClientLifecycle
import com.eltefen.codebhak.constant.Constant
import com.facebook.FacebookSdk
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
class NavigationDrawerFragment : AbstractNavigationDrawer() {
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private var mCallbacks: NavigationDrawerCallbacks? = null

    /**
     * Currently selected position
     */
    var currentSelectedPosition = 1

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun goToMarket() {
        // Returns quietly when the fragment is detached, since both the package name and
        // startActivity need a host.
        val activity = activity ?: return

        val rateIntent: Intent
        // The market: scheme opens the store app directly; if nothing handles it, the catch opens
        // the web listing for the same package.
        val uri = Uri.parse("market://details?id=" + activity.packageName)
        rateIntent = Intent(Intent.ACTION_VIEW, uri)

        // NO_HISTORY drops the store screen once the user leaves it, while NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a fresh task each time; NEW_DOCUMENT is why the method needs
        // Lollipop.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

        try {
            startActivity(rateIntent)

        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)))
            val packName = activity.packageName
            println(packName)
        }
    }

    private fun shareOnFacebook() {
        val activity = this.activity
        if (activity != null) {
            // The shared link is the web store listing, built from the package name of the
            // Facebook SDK's application context.
            val context = FacebookSdk.getApplicationContext()
            val appPackageName = context.packageName
            val appUrlString = "https://play.google.com/store/apps/details?id=$appPackageName"
            val content = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(appUrlString))
                    .build()
            // AUTOMATIC lets the SDK pick the dialog mode, such as the native app or the web, from
            // what the device supports.
            ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC)
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes until
     * unLockNavigationDrawer restores LOCK_MODE_UNLOCKED.
     */
    fun lockNavigationDrawer() {
        lockDrawerMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun unLockNavigationDrawer() {
        unlockDrawerMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails here at attach time, and the error
        // message names the required interface.
        try {
            mCallbacks = context as NavigationDrawerCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement NavigationDrawerCallbacks.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true)
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_settings_drawer, container, false) as ConstraintLayout
        rootView.findViewById<TextView>(R.id.more).setTextColor(Settings.sharedInstance().MAIN_COLOR)
        rootView.findViewById<View>(R.id.rate).setOnClickListener {
            closeDrawer()
            goToMarket()
        }
        // share On Facebook
        val ivFb = rootView.findViewById<View>(R.id.facebookShare)
        ivFb.setOnClickListener {
            closeDrawer()
            shareOnFacebook()
        }
        val lvPage = rootView.findViewById<View>(R.id.facebookPage)
        lvPage.setOnClickListener {
            closeDrawer()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-Page/100000000000000")))
        }
        val lyOurWebsite = rootView.findViewById<View>(R.id.ourWebsite)
        lyOurWebsite.setOnClickListener {
            closeDrawer()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Settings.sharedInstance().OUR_WEBSITE)))
        }

        val removeAds = rootView.findViewById<View>(R.id.removeAds)
        removeAds.setOnClickListener {
            closeDrawer()
            // Records in shared Constant state that ad removal was requested from the drawer,
            // before the billing client is created.
            Constant.REMOVE_ADS_FROM_NAVIGATION = true
            val billingClientLifecycle = BillingClientLifecycle
                    .getInstance(requireActivity().application)
            // The shared billing instance receives this activity before create() runs on that same
            // application-wide instance.
            billingClientLifecycle.activity = activity
            BillingClientLifecycle.getInstance(requireActivity().application).create()
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops the fragment from holding the detached Activity.
        mCallbacks = null
    }

    /**
     * Binds the fragment container and drawer layout, then builds the toggle for the toolbar;
     * syncState is posted so the icon matches the drawer state after layout.
     */
    fun setUpDrawerToggle(fragmentId: Int, drawerLayout: DrawerLayout?, toolbar: Toolbar?) {

        setFragmentContainerView(fragmentId, drawerLayout)
        actionBarDrawerToggle = setUpToggle(toolbar)
        this.drawerLayout.post { actionBarDrawerToggle.syncState() }

        this.drawerLayout.addDrawerListener(actionBarDrawerToggle)
        //Set the drawer toggle as the DrawerListener

        this.drawerLayout.addDrawerListener(actionBarDrawerToggle)
    }

    interface NavigationDrawerCallbacks {
        fun onNavigationDrawerChangeCat(cat: String?)

        /**
         * Called when an item in the navigation drawer is selected.
         */
        fun onNavigationDrawerItemSelected(position: Int)
    }
}
