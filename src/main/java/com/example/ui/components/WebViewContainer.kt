/*
 * Shows the site in a WebView and reports through onSuccess or onError whether the main page
 * loaded. A new reloadTrigger value replaces the WebView with a fresh one that loads the site
 * again, while isOnline only switches the cache mode.
 */
package com.example.ui.components

import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

const val SITE_URL = "https://admission.example.edu/"

@Composable
fun WebViewContainer(
    isOnline: Boolean,
    reloadTrigger: Int,
    onError: () -> Unit,
    onSuccess: () -> Unit,
    modifier: Modifier = Modifier
) {
    // key discards the AndroidView when reloadTrigger changes, so factory runs again; update alone
    // never calls loadUrl.
    key(reloadTrigger) {
        AndroidView(
            factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = PageClient(onError, onSuccess)
                    loadUrl(SITE_URL)
                }
            },
            update = { it.settings.cacheMode = if (isOnline) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK },
            modifier = modifier
        )
    }
}

// Only the main page's errors reach this onReceivedError; a failed page still finishes.
private class PageClient(val onError: () -> Unit, val onSuccess: () -> Unit) : WebViewClient() {
    /**
     * Never reset, since each reload builds a new PageClient; one error suppresses onSuccess for
     * that load.
     */
    var failed = false

    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        failed = true
        onError()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        if (!failed) onSuccess()
    }
}
