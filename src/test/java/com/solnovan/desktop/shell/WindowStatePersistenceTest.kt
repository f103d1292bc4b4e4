/*
 * Checks restoring window state: the default, clamping to a 1600 by 1000 work area, and saving
 * what the user leaves.
 */
package com.solnovan.desktop.shell

import androidx.compose.ui.Alignment
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import com.solnovan.app.core.desktopAppDataDir
import com.solnovan.app.platform.windowstate.PersistedWindowGeometry
import com.solnovan.app.platform.windowstate.currentWindowGeometry
import com.solnovan.app.platform.windowstate.persistWindowGeometry
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

/** On the 1600 x 1000 screen, without insets, that the README's test command gives. */
@OptIn(ExperimentalTestApi::class)
class WindowStatePersistenceTest {

    private fun restored(): WindowState {
        lateinit var state: WindowState
        runComposeUiTest { setContent { state = rememberPersistedWindowState() } }
        return state
    }

    @Test
    fun aFirstLaunchOrAnUnreadableSaveGetsTheDefaultCentred() {
        // One word gives a single part, so reading parts[1] throws and the geometry counts as
        // unreadable.
        File(desktopAppDataDir(), "window-geometry").writeText("garbage")
        val state = restored()
        assertEquals(DpSize(1280.dp, 800.dp), state.size)
        // Floating, matching firstLaunchWindow(1600f): 1600 is not below the 1280 default.
        assertEquals(WindowPlacement.Floating, state.placement)
        assertEquals(WindowPosition(Alignment.Center), state.position)
    }

    @Test
    fun aSavedGeometryComesBackFittedAndClampedToTheWorkArea() {
        persistWindowGeometry(PersistedWindowGeometry(5000f, 300f, 100f, 50f))
        restored().let {
            // The 5000 width shrinks to 1576 and x moves to 24, so 24 + 1576 reaches the 1600
            // right edge; the 300 height comes back as 400.
            assertEquals(DpSize(1576.dp, 400.dp), it.size)
            assertEquals(WindowPosition(24.dp, 50.dp), it.position)
        }
        // Off every screen: back inside the default one.
        persistWindowGeometry(PersistedWindowGeometry(800f, 600f, -3000f, 5000f))
        // 5000 for y becomes 400, putting the 600 dp bottom edge at 1000, and -3000 for x becomes
        // 0.
        assertEquals(WindowPosition(0.dp, 400.dp), restored().position)
    }

    @Test
    fun theSizeAndPositionTheUserLeavesAreSaved() = runComposeUiTest {
        lateinit var state: WindowState
        setContent { state = rememberPersistedWindowState() }
        runOnIdle {
            state.size = DpSize(900.dp, 700.dp)
            state.position = WindowPosition(30.dp, 40.dp)
        }
        // Advances the test clock a second, then polls the file until it holds the new size and
        // position.
        mainClock.advanceTimeBy(1_000)
        waitUntil { currentWindowGeometry() == PersistedWindowGeometry(900f, 700f, 30f, 40f) }
    }
}
