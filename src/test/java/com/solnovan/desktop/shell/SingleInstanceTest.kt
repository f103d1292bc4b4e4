/*
 * Checks that a second launch's link and a tapped notification both reach the running window's
 * route.
 */
package com.solnovan.desktop.shell

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import com.solnovan.app.core.AppNavigator
import com.solnovan.app.platform.notifications.LocalNotifications
import com.solnovan.desktop.AppRoot
import com.solnovan.desktop.waitForText
import java.awt.SystemTray
import java.awt.event.ActionEvent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Routes that reach the running window from outside: a second launch's link and a notification tap. */
@OptIn(ExperimentalTestApi::class)
class SingleInstanceTest {

    @Test
    fun aSecondLaunchHandsItsLinkToTheRunningWindowAndExits() = runComposeUiTest {
        assertTrue(SingleInstance.acquireOrHandoff(emptyArray()))
        setContent { AppRoot {} }
        waitForText(AppNavigator.route)

        // The second call hands its link over and returns false, as a launch that should exit.
        assertFalse(SingleInstance.acquireOrHandoff(arrayOf("solnovan://lesson/7")))
        waitForText("lesson/7")
        // Released so a later test or launch can acquire the instance again.
        SingleInstance.release()
    }

    @Test
    fun activatingANotificationShowsItsRoute() = runComposeUiTest {
        setContent { AppRoot {} }
        waitForText(AppNavigator.route)

        LocalNotifications.show("Lesson 3", "starts now", "lesson/3")
        // Listeners are called by hand in place of a user click; this needs a system tray.
        val icon = SystemTray.getSystemTray().trayIcons.single()
        icon.actionListeners.forEach { it.actionPerformed(ActionEvent(icon, ActionEvent.ACTION_PERFORMED, "")) }
        waitForText("lesson/3")
    }
}
