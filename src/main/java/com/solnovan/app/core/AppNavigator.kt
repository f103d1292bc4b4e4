package com.solnovan.app.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Which screen the app shows, as Compose state.
 */
object AppNavigator {
    private const val TAG = "AppNavigator"
    private const val SCHEME = "solnovan://"

    /** The current route; `home` at start. */
    var route: String by mutableStateOf("home")
        private set

    /**
     * Shows the route of [link], a `solnovan://<route>` URL or a bare route. An empty link, as a plain second launch
     * hands over, changes nothing.
     */
    fun openDeepLink(link: String) {
        val target = link.trim().removePrefix(SCHEME).trim('/')
        if (target.isEmpty()) return
        Log.i(TAG, "deep link: $target")
        route = target
    }
}
