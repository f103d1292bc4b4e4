package com.solnovan.app.ui.kiosk

import androidx.compose.runtime.staticCompositionLocalOf
import com.solnovan.app.kiosk.DesktopKioskHost

/** The kiosk host for screens; null where there is none, as on macOS. */
val LocalKioskHost = staticCompositionLocalOf<DesktopKioskHost?> { null }
