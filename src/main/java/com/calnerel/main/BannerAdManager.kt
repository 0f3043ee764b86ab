/*
 * Shows one adaptive AdMob banner inside a given LinearLayout. loadBanner makes the container
 * visible and builds an AdView whose width comes from computeAdSize. It adds that view as the
 * container's only child and starts the request. A listener logs the outcome and drops the stored
 * reference on failure. Because loadBanner returns whenever the container already has a child, a
 * container is filled once until its views are removed elsewhere.
 */
package com.calnerel.main

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class BannerAdManager(private val activity: Activity, private val container: LinearLayout) {


    private val tag = "SearchFrag"
    private var adView: AdView? = null


    /**
     * Measures the container in dp for the anchored adaptive size. Before layout the container
     * width is 0, so the full screen width is used instead; for example, 1080 px at density 2.625
     * gives 411 dp after truncation.
     */
    private fun computeAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        //wm：获取窗口对象，通过窗口对象获取到默认的显示窗口，然后采用间接的方法获取了屏幕的宽高参数
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        //构建一个参数对象，用来存储未来的屏幕参数
        val outMetrics = DisplayMetrics()
        //采用间接的手法将参数设置到了建立的对象中
        display.getMetrics(outMetrics)
        //density:获取当前设备的密度
        val density = outMetrics.density
        //获取宽度值
        val adWidthPixels = container.width.toFloat()


        // If the ad hasn't been laid out, default to the full screen width.
        val adWidth = ((if (adWidthPixels == 0f) outMetrics.widthPixels.toFloat() else adWidthPixels) / density).toInt()
        //得到广告尺寸
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }


    fun loadBanner(
        banner_ad: View?,
        needDuplicateAds: Boolean,
        bannerAdsRatio: Float
    ) {
        // Any existing child makes this call a no-op, including a banner that failed to load.
        if (container.childCount > 0)
            return

        Helper(activity, null)
        if (container.visibility != View.VISIBLE) {
            container.visibility = View.VISIBLE
        }

        adView = AdView(activity)

        val configEntity = AppState.getInstance().configEntity
        val bannerId: String? = configEntity.getBannerAdId()
        Log.i(tag, "Banner ID:" + bannerId)
        adView?.setAdUnitId(bannerId)
        // The size must be set before loadAd, and it is computed from the container's width at
        // this moment.
        adView?.setAdSize(computeAdSize())

        val adRequest = AdRequest.Builder().build()

        container.removeAllViews()
        container.addView(adView)
        adView?.loadAd(adRequest)

        adView?.setAdListener(object : AdListener() {
            // Only the field is cleared; the failed AdView stays in the container, so later
            // loadBanner calls still return early.
            override fun onAdFailedToLoad(i: Int) {
                setAdView(null)
                Log.e("list banner load error", i.toString() + "")
            }

            override fun onAdLoaded() {
                Log.i(tag, "banner loaded")
            }
        })
    }


    fun setAdView(adView: AdView?) {
        this.adView = adView
    }
}
