// Stand-in for the app's connectivity tracking, which this build does not hold.
package com.solnovan.app.core

object InternetCheck {
    fun onLink(handle: Long) = Log.i("InternetCheck", "stand-in: link $handle not tracked")
}
