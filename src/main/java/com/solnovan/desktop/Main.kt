package com.solnovan.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.solnovan.app.App
import com.solnovan.app.core.AppNavigator
import com.solnovan.app.core.InternetCheck
import com.solnovan.app.core.Log
import com.solnovan.app.data.firebase.RemoteConfigSmoke
import com.solnovan.app.data.onlineclass.ChatLimitsSmoke
import com.solnovan.app.dev.DevLegacyFreeTier
import com.solnovan.app.di.initKoin
import com.solnovan.app.kiosk.DesktopKioskHost
import com.solnovan.app.kiosk.DesktopKioskLock
import com.solnovan.app.kiosk.LocalKioskLock
import com.solnovan.app.platform.notifications.LocalNotifications
import com.solnovan.app.platform.video.DesktopVideoShutdown
import com.solnovan.app.platform.webview.KcefInit
import com.solnovan.app.secureDesktopWindow
import com.solnovan.app.ui.common.DesktopInput
import com.solnovan.app.ui.common.LocalDesktopInput
import com.solnovan.app.ui.kiosk.LocalKioskHost
import com.solnovan.app.ui.update.DesktopUpdateGate
import com.solnovan.app.ui.update.WindowsVersionNotice
import com.solnovan.app.ui.window.CloseAction
import com.solnovan.app.ui.window.CloseConfirm
import com.solnovan.app.ui.window.CloseConfirmDialog
import com.solnovan.desktop.shell.AppIcon
import com.solnovan.desktop.shell.RenderFallback
import com.solnovan.desktop.shell.SingleInstance
import com.solnovan.desktop.shell.isMacOsHost
import com.solnovan.desktop.shell.rememberPersistedWindowState
import javax.swing.SwingUtilities
import kotlinx.coroutines.delay

fun main(args: Array<String>) {
    // A second launch hands its arguments to the process that is already running and exits here.
    if (!SingleInstance.acquireOrHandoff(args)) return

    // Only set when no explicit value was given.
    if (System.getProperty(JDK_HTTP_IDLE_LIMIT).isNullOrBlank()) {
        System.setProperty(JDK_HTTP_IDLE_LIMIT, "1024")
    }

    // Runs before any window exists, so a forced skiko.renderApi is in place before Skiko picks a
    // renderer.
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

    // Blocks until exitApplication is called.
    application {
        // [SmokeMode.guard] is transparent when smoke mode is off. When it is on, a throw out of
        // composition halts the process with a crash record.
        SmokeMode.guard { AppRoot(onExitApp = ::exitApplication) }
    }
}

/**
 * The app's one window, with the shell around [App]. [onExitApp] ends the application.
 */
@Composable
fun AppRoot(onExitApp: () -> Unit) {
    // Remembered so that recomposition keeps the same input, lock and host instances.
    val input = remember { DesktopInput() }
    val kioskLock = remember { DesktopKioskLock() }
    // No kiosk host on macOS.
    val kioskHost = remember { if (isMacOsHost()) null else DesktopKioskHost(kioskLock) }
    var askClose by remember { mutableStateOf(false) }

    // Releases the single-instance claim and stops video before onExitApp tears the composition
    // down.
    fun quit() {
        SingleInstance.release()
        DesktopVideoShutdown.run()
        onExitApp()
    }

    val state = rememberPersistedWindowState()
    Window(
        onCloseRequest = {
            when (CloseConfirm.onCloseRequest(kioskLock.locked.value, SmokeMode.enabled)) {
                CloseAction.IGNORE -> Unit
                CloseAction.ASK -> askClose = true
                CloseAction.QUIT -> quit()
            }
        },
        state = state,
        title = "SolnoVan",
        onKeyEvent = { input.onKey(it) },
    ) {
        // Each effect is keyed on the window, and its dispose result undoes the setup when the
        // window goes away.
        DisposableEffect(window) {
            secureDesktopWindow(window)
            ForgetDesktopWindowOnDispose(this@Window)
        }
        DisposableEffect(window) {
            AppIcon.applyTo(window)
            NothingToDispose()
        }
        DisposableEffect(window) {
            kioskLock.attach(window)
            DetachKioskLockOnDispose(kioskLock)
        }
        // Waits two seconds after the window appears before logging the renderer. It is cancelled
        // if the window leaves composition first.
        LaunchedEffect(window) { delay(2_000); RenderFallback.logInUse(window) }
        // Callbacks can arrive off the AWT event thread, so focus changes and navigation are
        // posted to it with invokeLater.
        LaunchedEffect(Unit) {
            SingleInstance.listenForHandoffs { uri ->
                SwingUtilities.invokeLater {
                    window.toFront()
                    window.requestFocus()
                    AppNavigator.openDeepLink(uri)
                }
            }
            LocalNotifications.onNotificationTapped { route ->
                SwingUtilities.invokeLater {
                    window.toFront()
                    window.requestFocus()
                    AppNavigator.openDeepLink(route)
                }
            }
        }
        CompositionLocalProvider(
            LocalDesktopInput provides input,
            LocalKioskLock provides kioskLock,
            LocalKioskHost provides kioskHost,
        ) {
            // The window content composes separately from the application block, so the guard in
            // main does not cover it.
            SmokeMode.guard {
                App {
                    DesktopUpdateGate()
                    WindowsVersionNotice()
                    if (askClose) {
                        // The first callback only dismisses the dialog. The second dismisses it
                        // and quits.
                        CloseConfirmDialog(
                            { askClose = false },
                            {
                                askClose = false
                                quit()
                            },
                        )
                    }
                }
            }
        }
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

    // A non-blank JVM property makes the environment variable be ignored entirely.
    if (!alreadySet.isNullOrBlank()) {
        Log.i(RENDER_API_TAG, "$RENDER_API_PROPERTY is already set to '$alreadySet'; leaving it alone " +
            "(an explicit JVM flag wins over $RENDER_API_ENV)")
        return
    }

    val requested = System.getenv(RENDER_API_ENV)?.trim()

    // The value is trimmed, so an all-whitespace value counts as unset.
    if (requested.isNullOrEmpty()) {
        Log.i(RENDER_API_TAG, "no $RENDER_API_ENV set; Skiko chooses its own renderer (the default)")
        return
    }

    // The trimmed value is stored.
    System.setProperty(RENDER_API_PROPERTY, requested)
    Log.w(RENDER_API_TAG,
        "$RENDER_API_ENV='$requested' - overriding $RENDER_API_PROPERTY. This is a diagnostic escape " +
            "hatch, not a setting to ship with; see HANDOFFS/WINDOWS_PACKAGING.md")
}
