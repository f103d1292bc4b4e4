package com.solnovan.app.platform.notifications

import com.solnovan.app.core.Log
import java.awt.SystemTray
import java.awt.Toolkit
import java.awt.TrayIcon

/**
 * Desktop notifications through the system tray. Activating one hands its route to the tap listener.
 */
object LocalNotifications {
    private const val TAG = "LocalNotifications"

    private var listener: ((String) -> Unit)? = null
    private var trayIcon: TrayIcon? = null

    // The route of the notification shown last, which is the one an activation is for.
    @Volatile
    private var route: String? = null

    /** [listener] receives the route of each notification the user activates. */
    fun onNotificationTapped(listener: (String) -> Unit) {
        this.listener = listener
    }

    /** Shows [title] and [text]; activating it opens [route]. Dropped where there is no system tray. */
    fun show(title: String, text: String, route: String) {
        // Checked first, so a desktop without a tray never builds the icon.
        if (!SystemTray.isSupported()) {
            Log.w(TAG, "no system tray here; dropping the notification '$title'")
            return
        }
        runCatching {
            // Set before display, so the route is in place before this message can be activated.
            this.route = route
            icon().displayMessage(title, text, TrayIcon.MessageType.INFO)
        }.onFailure { Log.w(TAG, "could not show the notification '$title'", it) }
    }

    /**
     * Synchronized so two first calls cannot add two tray icons.
     */
    @Synchronized
    private fun icon(): TrayIcon = trayIcon ?: TrayIcon(
        Toolkit.getDefaultToolkit().getImage(LocalNotifications::class.java.getResource("/icon/solnovan-16.png")),
        "SolnoVan",
    ).apply {
        isImageAutoSize = true
        // The listener is read at activation, so one set after the icon exists still applies; with
        // none set, activations do nothing.
        addActionListener { route?.let { listener?.invoke(it) } }
        // If adding throws, trayIcon stays null and the next show tries again.
        SystemTray.getSystemTray().add(this)
        trayIcon = this
    }
}
