/*
 * Shows either the web content or an offline screen, crossfading between them. The offline screen
 * appears when the network monitor reports no connection or when the web view has reported a page
 * error. Reloads are requested by bumping a counter that is passed to WebViewContainer. Both
 * regained connectivity and the retry button bump it. MainActivity builds the NetworkMonitor from
 * itself and hands it to this composable.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.network.NetworkMonitor
import com.example.ui.components.NoInternetScreen
import com.example.ui.components.WebViewContainer

import kotlinx.coroutines.launch

@Composable
fun CollegeAdmissionApp(
    networkMonitor: NetworkMonitor
) {
    // The initial value comes from a synchronous check, so the first frame reflects real
    // connectivity instead of waiting for the flow's first emission.
    val isOnline by networkMonitor.isOnline().collectAsStateWithLifecycle(initialValue = networkMonitor.checkCurrentConnectivity())
    var hasPageError by remember { mutableStateOf(false) }
    // Only ever incremented. Each new value is what WebViewContainer receives as reloadTrigger.
    var reloadTrigger by remember { mutableIntStateOf(0) }
    // True only while a retry coroutine is running, and shown by NoInternetScreen.
    var isRetrying by remember { mutableStateOf(false) }

    // Coroutines launched in this scope are cancelled when this composable leaves the composition.
    val scope = rememberCoroutineScope()

    // Auto-reload if connectivity is returned
    LaunchedEffect(isOnline) {
        // Runs only when isOnline changes. Regaining connection reloads only if a page error
        // was shown.
        if (isOnline && hasPageError) {
            hasPageError = false
            reloadTrigger++ // Trigger WebView reload
        }
    }

    // For example, being online with a page error still gives true, and being offline with no
    // error also gives true.
    val showOfflineScreen = !isOnline || hasPageError

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets.systemBars
    ) { contentPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding)
        ) {
            Crossfade(
                targetState = showOfflineScreen,
                animationSpec = tween(durationMillis = 350),
                label = "ScreenCrossfade"
            ) { isOffline ->
                if (isOffline) {
                    NoInternetScreen(
                        isRetrying = isRetrying,
                        onRetry = {
                            scope.launch {
                                // Connectivity is sampled before the 600 ms delay. If it was
                                // offline, only isRetrying toggles and hasPageError stays as it
                                // was.
                                isRetrying = true
                                // Verify if we're actually online
                                val isActuallyOnline = networkMonitor.checkCurrentConnectivity()
                                kotlinx.coroutines.delay(600)
                                if (isActuallyOnline) {
                                    hasPageError = false
                                    reloadTrigger++
                                }
                                // Reset whether or not the check succeeded, so the retry control
                                // returns to its idle state.
                                isRetrying = false
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    // Website container
                    WebViewContainer(
                        isOnline = isOnline,
                        reloadTrigger = reloadTrigger,
                        onError = { hasPageError = true },
                        onSuccess = { hasPageError = false },
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new NetworkMonitor is built from this activity each time onCreate runs, including
        // after a recreation.
        setContent { CollegeAdmissionApp(NetworkMonitor(this)) }
    }
}
