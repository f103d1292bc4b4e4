package com.solnovan.desktop.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import com.solnovan.app.platform.windowstate.PersistedWindowGeometry
import com.solnovan.app.platform.windowstate.currentWindowGeometry
import com.solnovan.app.platform.windowstate.firstLaunchWindow
import com.solnovan.app.platform.windowstate.persistWindowGeometry
import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import kotlin.math.min
import kotlinx.coroutines.flow.debounce

private val MIN_WIDTH_DP = 480f
private val MIN_HEIGHT_DP = 400f

@Composable
internal fun rememberPersistedWindowState(): WindowState {
    // Read once and kept across recompositions.
    val saved = remember { currentWindowGeometry() }

    val state = remember {
        // The saved top-left selects the display whose work area is used for sizing and clamping.
        val workArea = workArea(saved?.xDp, saved?.yDp)

        val first = firstLaunchWindow(workWidthDp = workArea?.widthDp)
        val size = fittedSize(
            desired = saved?.let { DpSize(it.widthDp.dp, it.heightDp.dp) }
                ?: DpSize(first.widthDp.dp, first.heightDp.dp),
            workArea = workArea,
        )
        val x = saved?.xDp
        val y = saved?.yDp

        WindowState(
            placement = if (saved == null && first.maximised) WindowPlacement.Maximized else WindowPlacement.Floating,
            // The restored top-left is applied at construction; without a
            // saved position the window is centred.
            position = if (x != null && y != null && workArea != null) {
                clampedPosition(x, y, size, workArea)
            } else {
                WindowPosition(Alignment.Center)
            },
            size = size,
        )
    }

    // Persist the size and position the user leaves the window at.
    LaunchedEffect(state) {
        snapshotFlow { state.size to state.position }
            .debounce(500)
            .collect { (size, position) ->
                val widthDp = size.width.value
                val heightDp = size.height.value
                // Non-positive sizes are not saved; a non-absolute position is
                // saved as absent.
                if (widthDp <= 0f || heightDp <= 0f) return@collect
                // An aligned position such as the centred default saves null coordinates, so the
                // next launch centres again.
                val floating = position as? WindowPosition.Absolute
                persistWindowGeometry(
                    PersistedWindowGeometry(
                        widthDp = widthDp,
                        heightDp = heightDp,
                        xDp = floating?.x?.value,
                        yDp = floating?.y?.value,
                    ),
                )
            }
    }

    return state
}

// Work area (screen bounds minus insets) of the display containing the
// reference point, falling back to the default display. Looking up the
// reference point's own display keeps a position saved on a secondary screen
// from being clamped to the primary one. null when AWT cannot provide it.
private fun workArea(referenceX: Float?, referenceY: Float?): WorkArea? = runCatching {
    val environment = GraphicsEnvironment.getLocalGraphicsEnvironment()
    val graphicsConfiguration = if (referenceX != null && referenceY != null) {
        environment.screenDevices
            .map { it.defaultConfiguration }
            .firstOrNull { config ->
                val bounds = config.bounds
                // The bounds test is half-open, so a point on the shared edge of two side-by-side
                // screens belongs to the right one. With screens at 0 to 1920 and 1920 to 3840, x
                // = 1920 picks the second.
                referenceX >= bounds.x && referenceX < bounds.x + bounds.width &&
                    referenceY >= bounds.y && referenceY < bounds.y + bounds.height
            }
            ?: environment.defaultScreenDevice.defaultConfiguration
    } else {
        environment.defaultScreenDevice.defaultConfiguration
    }
    val insets = Toolkit.getDefaultToolkit().getScreenInsets(graphicsConfiguration)
    WorkArea(
        leftDp = (graphicsConfiguration.bounds.x + insets.left).toFloat(),
        topDp = (graphicsConfiguration.bounds.y + insets.top).toFloat(),
        widthDp = (graphicsConfiguration.bounds.width - insets.left - insets.right).toFloat(),
        heightDp = (graphicsConfiguration.bounds.height - insets.top - insets.bottom).toFloat(),
    )
}.getOrNull()

// Fits the desired size into the work area less a small margin, but never
// below the minimum window size. This also shrinks restored sizes that are too
// large for a smaller screen.
private fun fittedSize(desired: DpSize, workArea: WorkArea?): DpSize {
    if (workArea == null) return desired
    // The margin leaves room around the window. A 1600 wide request on a 1366 wide work area
    // becomes 1342, while a 400 wide work area still yields 480 because of the minimum.
    val margin = 24f
    return DpSize(
        width = min(desired.width.value, workArea.widthDp - margin)
            .coerceAtLeast(MIN_WIDTH_DP)
            .dp,
        height = min(desired.height.value, workArea.heightDp - margin)
            .coerceAtLeast(MIN_HEIGHT_DP)
            .dp,
    )
}

// Keeps the window inside the work area where it fits, and its top-left corner
// inside it otherwise, so a window saved on an unplugged monitor stays reachable.
private fun clampedPosition(x: Float, y: Float, size: DpSize, workArea: WorkArea): WindowPosition {
    // Flooring the upper limit at the left edge keeps coerceIn from throwing when the window is
    // wider than the work area. For example, with left 0, width 1000 and a 1200 wide window, maxX
    // becomes 0 instead of -200.
    val maxX = (workArea.leftDp + workArea.widthDp - size.width.value).coerceAtLeast(workArea.leftDp)
    val maxY = (workArea.topDp + workArea.heightDp - size.height.value).coerceAtLeast(workArea.topDp)
    val clampedX = x.coerceIn(workArea.leftDp, maxX)
    val clampedY = y.coerceIn(workArea.topDp, maxY)
    return WindowPosition(clampedX.dp, clampedY.dp)
}
