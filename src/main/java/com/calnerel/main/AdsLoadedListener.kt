/*
 * Callback that NativeAdLoader invokes once every requested native ad has finished, loaded or
 * failed.
 */
package com.calnerel.main

interface AdsLoadedListener {
    fun onAdsLoaded()
}
