package com.solnovan.desktop.shell

import androidx.compose.ui.awt.ComposeWindow
import com.solnovan.app.core.Log
import com.solnovan.app.core.desktopAppDataDir
import java.awt.Window
import java.io.File
import javax.swing.JFrame
import javax.swing.SwingUtilities
import org.jetbrains.skiko.GraphicsApi
import org.jetbrains.skiko.SkiaLayer
import org.jetbrains.skiko.SkiaLayerProperties

/**
 * Switches to software rendering on Windows hosts where Skiko would otherwise end up on OpenGL, which paints a black window on older graphics cards.
 *
 * The decision is remembered in a marker file, so later launches go straight to software rendering without probing; deleting the file makes the next launch probe again. A `skiko.renderApi` set by hand is respected, and other platforms are left to Skiko.
 *
 * Must run before the window is created, so the property is in place when the renderer is chosen.
 */
object RenderFallback {
    private const val TAG = "RenderFallback"
    private const val PROPERTY = "skiko.renderApi"

    // Remembers that this machine needed the software fallback; removing the file makes the next launch probe again.
    private fun marker(): File = File(File(desktopAppDataDir(), "render"), "software")

    /** Apply the remembered fallback, or probe the renderer and fall back to software when it would be OpenGL. */
    fun applyRemembered() {
        // Nothing to decide on the other platforms, and the probe costs a window
        // apiece.
        if (System.getProperty(PROPERTY).isNullOrBlank() && isWindowsHost) {
            // A remembered fallback skips the probe.
            if (runCatching { marker().isFile }.getOrDefault(false)) {
                // Only the marker's existence matters; its text is never read back.
                useSoftware(
                    "this PC could not use DirectX 12 before: software rendering (delete ${marker()} to probe the GPU again)",
                )
                return
            }
            val api = probe()
            // Log the answer before acting on it.
            Log.i(TAG, "renderer probe: ${api ?: "no answer"}")
            // Only OpenGL triggers the fallback. A null answer or any other API writes no marker,
            // so the next launch probes again.
            if (api != GraphicsApi.OPENGL) return
            runCatching {
                // mkdirs comes first because writeText fails when the render directory does not
                // exist yet.
                marker().parentFile.mkdirs()
                marker().writeText("OpenGL after DirectX 12 failed; software rendering\n")
            }.onFailure {
                // Still right for this launch: only the memory of the fallback is lost.
                Log.w(TAG, "could not remember the software fallback", it)
            }
            useSoftware("no DirectX 12 on this PC (OpenGL paints a black window on the old cards): software rendering")
        }
    }

    /**
     * Logs the render API the window ended up with.
     *
     * Call after the window exists, because only then is there something to ask.
     */
    fun logInUse(window: ComposeWindow) {
        // A renderApi read that throws just skips the log line.
        runCatching { window.renderApi }
            .getOrNull()
            ?.let { Log.i(TAG, "render API in use: $it") }
    }

    private fun useSoftware(why: String) {
        // Only windows created after this see the property, which is why this must run before the
        // first window.
        System.setProperty(PROPERTY, "SOFTWARE")
        Log.w(TAG, why)
    }

    // Asks Skiko which renderer it would pick by attaching a throwaway layer to a hidden frame, which is disposed afterwards. AWT components are built on the EDT, so the whole thing runs there.
    private fun probe(): GraphicsApi? {
        // Written on the EDT and read after invokeAndWait returns, which waits for the block to
        // finish. Called on the EDT itself, invokeAndWait throws, and that too ends as a null
        // answer.
        var api: GraphicsApi? = null
        // A failed probe returns null rather than taking the launch down with it.
        return runCatching {
            SwingUtilities.invokeAndWait {
                val host = JFrame()
                try {
                    host.isUndecorated = true
                    host.type = Window.Type.UTILITY
                    // Never fronts on a display, which is the whole point of a probe.
                    host.focusableWindowState = false
                    val layer = SkiaLayer(null, SkiaLayerProperties())
                    host.contentPane.add(layer)
                    host.setSize(64, 64)
                    // addNotify makes the frame displayable without showing it, so nothing is ever on a screen.
                    host.addNotify()
                    api = layer.renderApi
                } finally {
                    // Runs even when the layer throws, releasing the native peer that addNotify
                    // created.
                    host.dispose()
                }
            }
            api
        }.onFailure {
            Log.w(TAG, "the renderer probe failed; Skiko chooses on its own", it)
        }.getOrNull()
    }
}

/**
 * An unset os.name becomes empty and matches neither host.
 */
private val isMacOsHost = System.getProperty("os.name").orEmpty().startsWith("Mac", ignoreCase = true)

/**
 * True on Windows, the one host where RenderFallback probes the renderer.
 */
internal val isWindowsHost = System.getProperty("os.name").orEmpty().startsWith("Windows", ignoreCase = true)

/** True on macOS. */
fun isMacOsHost(): Boolean = isMacOsHost
