package com.solnovan.app.core

import java.io.File

/**
 * The per-user `SolnoVan` folder for the app's own files, created when missing.
 *
 * `%APPDATA%` on Windows, `~/Library/Application Support` on macOS and `~/.local/share` elsewhere.
 */
fun desktopAppDataDir(): File {
    val os = System.getProperty("os.name").orEmpty()
    val home = System.getProperty("user.home")
    val base = when {
        // When APPDATA is unset, the folder goes straight under the home dir.
        os.startsWith("Windows", ignoreCase = true) -> System.getenv("APPDATA") ?: home
        os.startsWith("Mac", ignoreCase = true) -> "$home/Library/Application Support"
        else -> "$home/.local/share"
    }
    // A failed mkdirs is not reported; the returned File may not exist.
    return File(base, "SolnoVan").apply { mkdirs() }
}
