// Stand-in for the Firebase Remote Config check, which this build does not hold.
package com.solnovan.app.data.firebase

import com.solnovan.app.core.Log

object RemoteConfigSmoke {
    fun begin() = Log.i("RemoteConfigSmoke", "stand-in: no Remote Config check in this build")
}
