@file:JvmName("RenderFallbackKt")

package com.solnovan.desktop.shell

private val isMacOsHost = System.getProperty("os.name").orEmpty().startsWith("Mac", ignoreCase = true)

/**
 * True on Windows, the one host where RenderFallback probes the renderer.
 */
internal val isWindowsHost = System.getProperty("os.name").orEmpty().startsWith("Windows", ignoreCase = true)

/** True on macOS. */
fun isMacOsHost(): Boolean = isMacOsHost
