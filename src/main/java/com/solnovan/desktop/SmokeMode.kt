package com.solnovan.desktop

/**
 * Headless smoke-test mode, enabled by `SOLNOVAN_SMOKE=1`.
 *
 * When enabled, a crash is recorded and the process is halted with [EXIT_CRASHED].
 */
object SmokeMode {

    /** Whether this is a headless smoke run rather than an app launch. */
    val enabled: Boolean = System.getenv("SOLNOVAN_SMOKE") == "1"

    // Exit code of a smoke run that crashed.
    const val EXIT_CRASHED = 2

    fun install() {
        if (!enabled) return

        // Replaces the handler CrashLog.install set, without chaining. writeCrash still writes the
        // crash file.
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            writeCrash(thread.name, error)
            // halt skips shutdown hooks and ends the process with EXIT_CRASHED at once.
            Runtime.getRuntime().halt(EXIT_CRASHED)
        }
        // The class is instantiated by name, so it needs a public no-arg constructor and a
        // handle(Throwable) method.
        System.setProperty("sun.awt.exception.handler", AwtHandler::class.java.name)
    }

    /**
     * Runs [body], dying with [EXIT_CRASHED] if it throws.
     *
     * Transparent when smoke mode is off.
     */
    inline fun guard(body: () -> Unit) {
        // When off, exceptions from body propagate unchanged.
        if (!enabled) return body()

        try {
            body()
        } catch (error: Throwable) {
            writeCrash("composition", error)
            Runtime.getRuntime().halt(EXIT_CRASHED)
        }
    }

    fun writeCrash(where: String, error: Throwable) {
        // Printed to System.err and also written to a crash file.
        val line = "SOLNOVAN SMOKE CRASH ($where): ${error::class.simpleName}: ${error.message}"
        System.err.println(line)
        CrashLog.write(where, error)
    }

    /**
     * Registered by class name under the `sun.awt.exception.handler` property.
     */
    class AwtHandler {
        fun handle(error: Throwable) {
            writeCrash("awt", error)
            Runtime.getRuntime().halt(EXIT_CRASHED)
        }
    }
}
