package com.solnovan.desktop

import androidx.compose.ui.window.application
import com.solnovan.app.core.InternetCheck
import com.solnovan.app.core.Log
import com.solnovan.app.data.firebase.RemoteConfigSmoke
import com.solnovan.app.data.onlineclass.ChatLimitsSmoke
import com.solnovan.app.dev.DevLegacyFreeTier
import com.solnovan.app.di.initKoin
import com.solnovan.app.platform.webview.KcefInit
import com.solnovan.desktop.shell.RenderFallback
import com.solnovan.desktop.shell.SingleInstance

fun main(args: Array<String>) {
    // A second launch hands its arguments to the process that is already running and exits here.
    if (!SingleInstance.acquireOrHandoff(args)) return

    // Only set when no explicit value was given.
    if (System.getProperty(JDK_HTTP_IDLE_LIMIT).isNullOrBlank()) {
        System.setProperty(JDK_HTTP_IDLE_LIMIT, "1024")
    }

    honourRenderApiOverride()
    // Apply a renderer choice remembered from an earlier run.
    RenderFallback.applyRemembered()
    // Before anything below: a crash in Koin wiring or window creation is still a crash.
    CrashLog.install()
    // A no-op unless SOLNOVAN_SMOKE is set.
    SmokeMode.install()

    initKoin()
    InternetCheck.onLink(1L)
    // A no-op unless the dev legacy free tier is enabled.
    DevLegacyFreeTier.installIfEnabled()
    RemoteConfigSmoke.begin()
    ChatLimitsSmoke.begin()
    // A headless smoke run does not start the embedded browser.
    if (!SmokeMode.enabled) KcefInit.ensureStarted()

    application {
        // [SmokeMode.guard] is transparent when smoke mode is off. When it is on, a throw out of
        // composition halts the process with a crash record.
        SmokeMode.guard { AppRoot(onExitApp = ::exitApplication) }
    }
}

private const val RENDER_API_PROPERTY = "skiko.renderApi"
private const val RENDER_API_ENV = "SOLNOVAN_RENDER_API"
private const val RENDER_API_TAG = "RenderApi"

// JDK HTTP server idle-connection cap, raised at startup unless already set.
private const val JDK_HTTP_IDLE_LIMIT = "sun.net.httpserver.maxIdleConnections"

/**
 * Lets a diagnostic launch force a Skiko render API via `SOLNOVAN_RENDER_API`.
 *
 * An explicit `skiko.renderApi` JVM property wins over the environment variable.
 */
private fun honourRenderApiOverride() {
    val alreadySet = System.getProperty(RENDER_API_PROPERTY)

    if (!alreadySet.isNullOrBlank()) {
        Log.i(RENDER_API_TAG, "$RENDER_API_PROPERTY is already set to '$alreadySet'; leaving it alone " +
            "(an explicit JVM flag wins over $RENDER_API_ENV)")
        return
    }

    val requested = System.getenv(RENDER_API_ENV)?.trim()

    if (requested.isNullOrEmpty()) {
        Log.i(RENDER_API_TAG, "no $RENDER_API_ENV set; Skiko chooses its own renderer (the default)")
        return
    }

    System.setProperty(RENDER_API_PROPERTY, requested)
    Log.w(RENDER_API_TAG,
        "$RENDER_API_ENV='$requested' - overriding $RENDER_API_PROPERTY. This is a diagnostic escape " +
            "hatch, not a setting to ship with; see HANDOFFS/WINDOWS_PACKAGING.md")
}
