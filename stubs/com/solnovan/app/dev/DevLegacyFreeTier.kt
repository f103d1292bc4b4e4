// Stand-in for the dev legacy free-tier switch. Never enabled here: it installs nothing, and no setting turns it on.
package com.solnovan.app.dev

import com.solnovan.app.core.Log

object DevLegacyFreeTier {
    fun installIfEnabled() = Log.i("DevLegacyFreeTier", "stand-in: not enabled")
}
