/*
 * Wraps one Play Billing client for the single in-app product "remove.ads", shared app-wide
 * through getInstance. When the observed lifecycle reaches ON_CREATE the client connects, and once
 * setup reports OK it asks for SKU details and current purchases. The SKU details reply launches
 * the purchase flow on the stored activity, so activity must be set before that reply arrives.
 * Purchases from the query or from onPurchasesUpdated pass through processPurchases, which posts
 * them and acknowledges purchased ones not yet acknowledged. A successful acknowledgement, or an
 * ITEM_ALREADY_OWNED result, writes "isAdsRemoved" to default preferences and notifies the
 * listener that Constant.REMOVE_ADS_FROM_NAVIGATION selects.
 */
package com.eltefen.codebhak.billing

import android.app.Activity
import android.app.Application
import android.preference.PreferenceManager
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.app.radio.sharing.SingleLiveEvent
import com.eltefen.codebhak.constant.Constant

/**
 * Lifecycle-aware wrapper around the [BillingClient].
 * It performs the following main functions:
 * 1.  It connects to the underlying [BillingClient] when the [create] method is called, and
 * cleans up the client when the [destroy] method is called.
 * 2.  It queries for SKU details and existing purchases once the BillingClient setup has finished
 * (through the [onBillingSetupFinished] callback).
 * 3.  It notifies the registered [BillingInterface] or [BillingInterfaceSettings] when the
 * ad removal has been purchased or is already owned.
 */
class BillingClientLifecycle private constructor(private val app: Application) : LifecycleObserver,
    PurchasesUpdatedListener,
    BillingClientStateListener, SkuDetailsResponseListener {
    /**
     * Set only in create; any method that touches it before create throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Latest purchase list as posted by processPurchases, null when none are known.
     */
    private val purchases = MutableLiveData<List<Purchase>>()
    /**
     * Map from SKU id to details, posted only after a billing flow launched with OK.
     */
    private val skusWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()
    private val purchaseUpdateEvent = SingleLiveEvent<List<Purchase>>()
    /**
     * Only one of the two listeners is called per event, chosen by
     * Constant.REMOVE_ADS_FROM_NAVIGATION.
     */
    private var billingInterface: BillingInterface? = null
    private var billingInterfaceSettings: BillingInterfaceSettings? = null

    /**
     * Needed by launchBillingFlow, which throws NullPointerException through !! when it is null,
     * and used as the context for the ads-removed preference.
     */
    var activity: Activity? = null

    /**
     * Acknowledges what still needs it: entries not in the PURCHASED state (for example pending
     * ones) are skipped, already acknowledged ones only print an empty line, and the rest go to
     * acknowledgePurchase.
     */
    private fun logAcknowledgementStatus(purchasesList: List<Purchase>) {
        for (purchase in purchasesList) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            if (purchase.isAcknowledged) {
                println()
            } else {
                acknowledgePurchase(purchase.purchaseToken)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        // Pending purchases are enabled, so a purchase can arrive in a non-PURCHASED state, and
        // logAcknowledgementStatus skips it.
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // The setup result is delivered to onBillingSetupFinished or onBillingServiceDisconnected
        // on this object.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * No reconnection is made here; a new connection is only started from create.
     */
    override fun onBillingServiceDisconnected() {}
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Any non-OK setup result leaves both queries unrun.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails()
            queryPurchases()
        }
    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Response codes other than OK and ITEM_ALREADY_OWNED, such as a user cancel, are ignored.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases == null) {
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }

            // The product is already owned, so it is recorded the same way as a fresh
            // acknowledgement but reported through the alreadyOwned callbacks.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val pref = PreferenceManager.getDefaultSharedPreferences(activity)
                pref.edit().putBoolean("isAdsRemoved", true).apply()
                if (Constant.REMOVE_ADS_FROM_NAVIGATION) {
                    billingInterface?.let {
                        it.alreadyOwned()
                    }
                } else {
                    billingInterfaceSettings?.let {
                        it.alreadyOwnedInSettings()
                    }
                }
            }

        }
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // skuDetailsList is asserted non-null. Only "remove.ads" is queried, so index 0 holds its
        // details and buying starts at once.
        if (skuDetailsList!!.size > 0) {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList[0])
                .build()
            val responseCode = launchBillingFlow(activity, flowParams)
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // Example: a reply for "remove.ads" posts the map {"remove.ads" -> its
                // SkuDetails}.
                val newSkusDetailList = HashMap<String, SkuDetails>();
                for (skuDetails in skuDetailsList) {
                    newSkusDetailList.put(skuDetails.sku, skuDetails)
                }
                skusWithSkuDetails.postValue(newSkusDetailList)
            }
        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     */
    private fun queryPurchases() {
        // A client that is not ready is only logged; the query still runs.
        if (!billingClient.isReady) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready")
        }
        // A synchronous query of in-app items; a null result or a null list is treated as no
        // purchases.
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result == null || result.purchasesList == null) {
            processPurchases(null)
        } else {
            processPurchases(result.purchasesList)
        }
    }

    /**
     * Publishes the purchases and acknowledges the ones not acknowledged yet.
     *
     * @param purchasesList purchases to process, or null if none are known.
     */
    private fun processPurchases(purchasesList: List<Purchase>?) {
        // Both observers receive the same list, null included, before acknowledgement starts.
        purchaseUpdateEvent.postValue(purchasesList)
        purchases.postValue(purchasesList)
        if (purchasesList != null) {
            logAcknowledgementStatus(purchasesList)
        }
    }

    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        // A single product id is requested; onSkuDetailsResponse relies on it being the first
        // entry.
        skuList.add("remove.ads")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.let { billingClient ->
            billingClient.querySkuDetailsAsync(params.build(), this)
        }
    }

    //Purchase item
    private fun launchBillingFlow(activity: Activity?, params: BillingFlowParams): Int {
        if (!billingClient.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
        }
        // The !! turns a missing activity into a NullPointerException; only the response code is
        // returned to the caller.
        val billingResult = billingClient.launchBillingFlow(activity!!, params)
        var responseCode = billingResult.responseCode
        return responseCode
    }

    fun isRemoveAdPurchased(): Boolean? {
        return false
    }

    private fun acknowledgePurchase(purchaseToken: String) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        // Runs asynchronously: the flag is written and callbacks are made only when the
        // acknowledgement returns OK, and other results are ignored.
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { acknowledgeResult ->
            if (acknowledgeResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val pref = PreferenceManager.getDefaultSharedPreferences(activity)
                pref.edit().putBoolean("isAdsRemoved", true).apply()
                if (Constant.REMOVE_ADS_FROM_NAVIGATION) {
                    billingInterface?.let {
                        it.onPurchased()
                    }
                } else {
                    billingInterfaceSettings?.let {
                        it.onPurchasedInSettings()
                    }
                }
            }
        }
    }

    /**
     * Notified when Constant.REMOVE_ADS_FROM_NAVIGATION is true.
     */
    interface BillingInterface {
        fun onPurchased()
        fun alreadyOwned()
    }

    /**
     * Notified when Constant.REMOVE_ADS_FROM_NAVIGATION is false.
     */
    interface BillingInterfaceSettings {
        fun onPurchasedInSettings()
        fun alreadyOwnedInSettings()
    }

    /**
     * Replaces any earlier listener; only one of each kind is kept.
     */
    fun setBillingInterface(billingInterface: BillingInterface) {
        this.billingInterface = billingInterface
    }

    fun setBillingInterfaceSettings(billingInterfaceSettings: BillingInterfaceSettings) {
        this.billingInterfaceSettings = billingInterfaceSettings
    }

    companion object {
        private const val TAG = "BillingLifecycle"

        /**
         * Volatile plus the second null check inside synchronized make concurrent first calls
         * build a single instance; the Application from the first call is kept and later arguments
         * are ignored.
         */
        @Volatile
        private var instance: BillingClientLifecycle? = null
        fun getInstance(app: Application): BillingClientLifecycle = instance
            ?: synchronized(this) {
                instance ?: BillingClientLifecycle(app).also { instance = it }
            }
    }
}
