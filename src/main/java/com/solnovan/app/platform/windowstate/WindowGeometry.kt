package com.solnovan.app.platform.windowstate

import com.solnovan.app.core.Log
import com.solnovan.app.core.desktopAppDataDir
import java.io.File

private const val TAG = "WindowGeometry"

// The default window of a first launch.
private const val DEFAULT_WIDTH_DP = 1280f
/**
 * The width also decides maximising: a known work area under 1280 dp, say 1024, opens maximised;
 * an unknown one never does.
 */
private const val DEFAULT_HEIGHT_DP = 800f

/** The window's size and top-left corner in dp; no corner when the window was not placed absolutely. */
data class PersistedWindowGeometry(
    val widthDp: Float,
    val heightDp: Float,
    val xDp: Float? = null,
    val yDp: Float? = null,
)

/** How a first launch opens the window. */
data class FirstLaunchWindow(val widthDp: Float, val heightDp: Float, val maximised: Boolean)

// One line: width height x y, with "null" for a missing corner.
private fun geometryFile(): File = File(desktopAppDataDir(), "window-geometry")

/** The saved geometry, or null when there is none or it cannot be read. */
fun currentWindowGeometry(): PersistedWindowGeometry? = runCatching {
    /**
     * A missing file gives null without a log; "garbage" splits into one part, so parts[1] throws
     * and the default applies.
     */
    val parts = geometryFile().takeIf { it.isFile }?.readText()?.trim()?.split(" ") ?: return null
    /**
     * A saved "null" corner reads back as null; width and height must parse.
     */
    PersistedWindowGeometry(parts[0].toFloat(), parts[1].toFloat(), parts[2].toFloatOrNull(), parts[3].toFloatOrNull())
}.onFailure { Log.w(TAG, "unreadable window geometry; using the default", it) }.getOrNull()

/** Saves [geometry] for the next launch. */
fun persistWindowGeometry(geometry: PersistedWindowGeometry) {
    runCatching {
        // Example: 900 x 700 at (30, 40) writes "900.0 700.0 30.0 40.0"; a missing corner writes
        // "null".
        geometryFile().writeText(with(geometry) { "$widthDp $heightDp $xDp $yDp" })
    }.onFailure { Log.w(TAG, "could not save the window geometry", it) }
}

/** The default size, maximised when the work area is known and narrower than that. */
fun firstLaunchWindow(workWidthDp: Float?): FirstLaunchWindow =
    FirstLaunchWindow(DEFAULT_WIDTH_DP, DEFAULT_HEIGHT_DP, workWidthDp != null && workWidthDp < DEFAULT_WIDTH_DP)
