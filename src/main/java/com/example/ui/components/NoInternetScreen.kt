/*
 * Offline screen with a centred message and a Retry button. While isRetrying is true, the button
 * is disabled and a spinner shows beneath it, so a second retry can't start before the first ends.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun NoInternetScreen(isRetrying: Boolean, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) {
        Text("No internet connection")
        Button(onClick = onRetry, enabled = !isRetrying) { Text("Retry") }
        if (isRetrying) CircularProgressIndicator()
    }
}
