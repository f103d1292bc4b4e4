package com.solnovan.desktop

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
import com.solnovan.app.kiosk.DesktopKioskHost
import com.solnovan.app.kiosk.DesktopKioskLock
import com.solnovan.app.kiosk.LocalKioskLock
import com.solnovan.app.platform.notifications.LocalNotifications
import com.solnovan.app.platform.video.DesktopVideoShutdown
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

fun main() {
    application {
        val input = remember { DesktopInput() }
        val kioskLock = remember { DesktopKioskLock() }
        // No kiosk host on macOS.
        val kioskHost = remember { if (isMacOsHost()) null else DesktopKioskHost(kioskLock) }
        var askClose by remember { mutableStateOf(false) }

        fun quit() {
            SingleInstance.release()
            DesktopVideoShutdown.run()
            exitApplication()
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
            DisposableEffect(window) { secureDesktopWindow(window); onDispose {} }
            DisposableEffect(window) { AppIcon.applyTo(window); onDispose {} }
            DisposableEffect(window) { kioskLock.attach(window); onDispose {} }
            LaunchedEffect(window) { delay(2_000); RenderFallback.logInUse(window) }
            LaunchedEffect(Unit) {
                SingleInstance.listenForHandoffs { uri ->
                    SwingUtilities.invokeLater {
                        val w = window
                        w.toFront()
                        w.requestFocus()
                        AppNavigator.openDeepLink(uri)
                    }
                }
                LocalNotifications.onNotificationTapped { route ->
                    SwingUtilities.invokeLater {
                        val w = window
                        w.toFront()
                        w.requestFocus()
                        AppNavigator.openDeepLink(route)
                    }
                }
            }
            CompositionLocalProvider(
                LocalDesktopInput provides input,
                LocalKioskLock provides kioskLock,
                LocalKioskHost provides kioskHost,
            ) {
                SmokeMode.guard {
                    App {
                        DesktopUpdateGate()
                        WindowsVersionNotice()
                        if (askClose) {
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
}
