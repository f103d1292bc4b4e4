// Stand-in for the video player's shutdown: this build has no player, so there is nothing to release.
package com.solnovan.app.platform.video

import com.solnovan.app.core.Log

object DesktopVideoShutdown {
    fun run() = Log.i("DesktopVideoShutdown", "stand-in: no video player to release")
}
