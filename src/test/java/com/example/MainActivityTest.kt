/*
 * Drives MainActivity under Robolectric, faking connectivity through the shadow
 * ConnectivityManager and page failures by calling the WebView's client directly. Helpers find the
 * WebView and find Compose semantics nodes by their text; each action idles the main looper so
 * that recomposition and flow collection settle before the asserts.
 */
package com.example

import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import com.example.ui.components.SITE_URL
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Lazy, so the first helper call builds the activity; the idle lets its initial offline state
     * appear.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() } }
    private val connectivity by lazy { activity.getSystemService(ConnectivityManager::class.java)!! }

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Capabilities change before the callbacks fire, so any later connectivity check agrees with
     * what the callbacks sent.
     */
    private fun setInternet(online: Boolean) {
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance()
            .apply { if (online) shadowOf(this).addCapability(NET_CAPABILITY_INTERNET) })
        shadowOf(connectivity).networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
        idle()
    }

    private fun webView() = activity.window.decorView.findViewByPredicate<WebView> { it is WebView }

    private fun siteLoaded() = shadowOf(webView()).lastLoadedUrl == SITE_URL

    private fun node(text: String) = (activity.window.decorView.findViewByPredicate<View> { it is ViewRootForTest } as ViewRootForTest)
        .semanticsOwner.getAllSemanticsNodes(true).singleOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == text }

    private fun retry() {
        node("Retry")!!.config[SemanticsActions.OnClick].action!!()
        idle()
        // Idling advances only the looper clock; the sleep lets real time pass as well before
        // idling again.
        Thread.sleep(700)
        idle()
    }

    private fun failPage() {
        // The error comes before the finish, the order a failed main page reports in, so
        // PageClient never calls onSuccess.
        webView().run { webViewClient.onReceivedError(this, -2, "", SITE_URL); webViewClient.onPageFinished(this, SITE_URL) }
        idle()
    }

    @Test
    fun offlineScreenRetryAndReloadFollowConnectivityAndPageErrors() {
        assertNotNull(node("No internet connection"))
        setInternet(true)
        assertTrue(siteLoaded())
        failPage()
        assertNull(webView())
        retry()
        assertTrue(siteLoaded())
        failPage()
        // Retrying while offline after a failed page must still leave Retry enabled once the retry
        // ends.
        setInternet(false)
        retry()
        assertFalse(SemanticsProperties.Disabled in node("Retry")!!.config)
        setInternet(true)
        assertTrue(siteLoaded())
        setInternet(false)
        assertNull(webView())
    }
}
