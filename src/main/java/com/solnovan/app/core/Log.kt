package com.solnovan.app.core

/**
 * The app's log: one line on stderr per call, tagged with where it came from.
 */
object Log {

    fun i(tag: String, message: String) = line("I", tag, message)

    fun w(tag: String, message: String) = line("W", tag, message)

    /** Logs [message], then the stack of [error]. */
    fun w(tag: String, message: String, error: Throwable) {
        line("W", tag, message)
        // The stack goes to stderr, after the tagged line.
        error.printStackTrace()
    }

    /**
     * The format is "W/KcefInit: message"; KcefInitTest matches this shape.
     */
    private fun line(level: String, tag: String, message: String) = System.err.println("$level/$tag: $message")
}
