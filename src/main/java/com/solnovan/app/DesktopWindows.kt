package com.solnovan.app

import com.solnovan.app.core.Log
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import java.awt.Window
import java.util.Collections

private const val TAG = "DesktopWindows"

// SetWindowDisplayAffinity's "leave this window out of screen capture".
private const val WDA_EXCLUDEFROMCAPTURE = 0x11

/** The app's open windows. */
internal val desktopWindows: MutableSet<Window> = Collections.synchronizedSet(LinkedHashSet())

/**
 * Registers [window] and, on Windows, keeps it out of screen capture.
 */
fun secureDesktopWindow(window: Window) {
    // Registered before the OS check, so windows on every platform are counted;
    // forgetDesktopWindow undoes this.
    desktopWindows += window
    if (!System.getProperty("os.name").orEmpty().startsWith("Windows", ignoreCase = true)) return
    // Any failure, such as no user32, is only logged and the window opens anyway.
    runCatching {
        val hwnd = Native.getComponentPointer(window)
        NativeLibrary.getInstance("user32").getFunction("SetWindowDisplayAffinity")
            .invokeInt(arrayOf(hwnd, WDA_EXCLUDEFROMCAPTURE))
    }.onFailure { Log.w(TAG, "could not keep the window out of screen capture", it) }
}

/** Drops [window] from the registry. */
fun forgetDesktopWindow(window: Window) {
    desktopWindows -= window
}
