package com.solnovan.desktop.shell

import java.awt.Image
import java.awt.Window
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/**
 * The application icon, as the AWT images the desktop window wants.
 *
 * The PNGs are bundled as resources under `/icon/`. This loads whichever of them are on the classpath and hands them to `Window.iconImages`, so the OS can pick the size that fits the place it is asked in rather than scaling one image.
 */
object AppIcon {
    /** The target pixel sizes. */
    val SIZES: List<Int> = listOf(16, 24, 32, 48, 64, 128, 256)

    /**
     * The icon images to hand to `Window.iconImages`, smallest-first so the OS can pick. A size that fails to load is skipped rather than taking the whole icon down with it, and an empty list just means "no custom icon" - the window still works, the OS image shows.
     */
    fun images(): List<Image> =
        SIZES.mapNotNull { size ->
            runCatching {
                // A missing PNG gives a null stream and an unreadable one a null image from
                // ImageIO.read, so mapNotNull drops that size.
                AppIcon::class.java.getResourceAsStream("/icon/solnovan-$size.png")?.use { ImageIO.read(it) }
            }.getOrNull()
        }

    /**
     * Apply the icon to [window], so the taskbar/dock/Alt-Tab show it while the app runs.
     */
    fun applyTo(window: Window) {
        val images = images()
        // An empty list is never assigned, so whatever icon the window already has stays.
        if (images.isNotEmpty()) window.iconImages = images
    }
}
