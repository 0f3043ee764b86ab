/*
 * Fetches a batch of AdMob unified native ads into a list shared by all instances and binds them
 * into layouts. loadAds clears the list and requests CommonUtils.maxRetries ads in one AdLoader
 * call. It counts every success and failure callback, and when the count reaches that number the
 * AdsLoadedListener is told. Callers can then pick an ad with getRandomAd and show it through
 * bindAdView.
 */
package com.calnerel.main

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.calnerel.entity.AdConfig
import com.minyue.guzhengqu.R
import java.util.Random

class NativeAdLoader(private val context: Context?, val listener: AdsLoadedListener) {
    private val global = AppState.getInstance()
    private val configEntity: AdConfig = global.configEntity
    val tag = "NativeUtils"


    /**
     * The list lives in the companion, so any loader's loadAds empties ads gathered by every
     * earlier loader.
     */
    companion object NativeAdHelper {
        val loadedAds = mutableListOf<UnifiedNativeAd>()
        /**
         * Random().nextInt throws IllegalArgumentException when the list is empty, so call this
         * only after at least one ad has loaded.
         */
        fun getRandomAd(): UnifiedNativeAd {
            val randNumber = Random().nextInt(loadedAds.size)
            return loadedAds[randNumber]
        }

        /**
         * A null ad leaves the view untouched. Otherwise the headline, media and call-to-action
         * views are looked up by id and filled. setNativeAd is called last, after the asset views
         * are registered.
         */
        fun bindAdView(ad: UnifiedNativeAd?, adView: UnifiedNativeAdView) {
            if (ad == null) {
                return
            }

            adView.setHeadlineView(adView.findViewById<View>(R.id.contentad_headline))

            adView.setMediaView(adView.findViewById<MediaView>(R.id.ad_media))
            adView.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

            if (adView.headlineView != null) {
                (adView.headlineView as TextView).text = ad.headline
            }

            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))

            adView.mediaView.setMediaContent(ad.mediaContent)
            (adView.callToActionView as TextView).text = ad.callToAction

            adView.setNativeAd(ad)
        }
    }

    fun loadAds() {
        loadedAds.clear()

        // Counts finished requests, loaded or failed; the listener fires once all have finished
        var adLoadedCount = 0

        val adUnitId = configEntity.getNativeAdId()

        val builder = AdLoader
            .Builder(context, adUnitId)

        builder.forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { ad ->
            loadedAds.add(ad)
            // Example with maxRetries 3: two loads and one failure bring the count to 3 and fire
            // the listener, in any order.
            adLoadedCount++
            if (adLoadedCount == CommonUtils.maxRetries) {
                listener.onAdsLoaded()
            }
        })

        val adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e(tag, "onAdFailedToLoad: $errorCode")
                adLoadedCount++
                if (adLoadedCount == CommonUtils.maxRetries) {
                    listener.onAdsLoaded()
                }
            }
        }
        builder.withAdListener(adListener)

        val options = NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(options)

        val adLoader = builder.build()
        // The request count matches the threshold checked in both callbacks. Changing one without
        // the other makes the listener never fire, or fire before all requests finish.
        adLoader.loadAds(AdRequest.Builder().build(), CommonUtils.maxRetries)
    }

}
