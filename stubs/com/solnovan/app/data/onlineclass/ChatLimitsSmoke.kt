// Stand-in for the online-class chat limits check, which this build does not hold.
package com.solnovan.app.data.onlineclass

import com.solnovan.app.core.Log

object ChatLimitsSmoke {
    fun begin() = Log.i("ChatLimitsSmoke", "stand-in: no chat limits check in this build")
}
