package com.solnovan.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solnovan.app.core.AppNavigator

/**
 * The app's root: the current route, then [content]. This build has no app screens, so a route shows as its name.
 */
@Composable
fun App(content: @Composable () -> Unit) {
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.padding(24.dp)) {
                // The route shows above [content] on every screen; tests wait for its text, such
                // as "home", to know the window has composed.
                Text(AppNavigator.route, style = MaterialTheme.typography.h4)
                content()
            }
        }
    }
}
