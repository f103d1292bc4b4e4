/*
 * Runs crash and render-API scenarios in separate JVMs, each with its own home folder, checking
 * output and exit codes.
 */
package com.solnovan.desktop

import java.io.File
import java.nio.file.Files
import kotlin.io.path.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A smoke run that crashes on a thread, or in a guarded composition. */
object SmokeCrash {
    @JvmStatic
    fun main(args: Array<String>) {
        SmokeMode.install()
        if (args.first() == "composition") SmokeMode.guard { error("in composition") }
        Thread { error("on a thread") }.start()
        // The sleep keeps the JVM alive, so an exit before it ends comes from the crash handling.
        Thread.sleep(10_000)
    }
}

/** Smoke mode and the render API override, each in a JVM of its own as a launch would be. */
class SmokeModeTest {

    private fun launch(mainClass: String, env: Map<String, String>, vararg options: String): Process {
        // A fresh temp folder under the real home becomes the child's user.home, so each launch
        // gets its own app-data dir.
        val home = Files.createTempDirectory(Path(System.getProperty("user.home")), "launch").toString()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val command = listOf(java, "-Duser.home=$home", *options, "-cp", System.getProperty("java.class.path"), mainClass)
        // stderr is merged into stdout, so the Log lines can be read from inputStream.
        return ProcessBuilder(command).redirectErrorStream(true).apply { environment().putAll(env) }.start()
    }

    @Test(timeout = 60_000)
    fun aCrashOnAThreadOrInCompositionPrintsTheSmokeLineAndExitsWith2() {
        for (where in listOf("thread", "composition")) {
            val process = launch(SmokeCrash::class.java.name, mapOf("SOLNOVAN_SMOKE" to "1"))
            // readText returns only when the child closes its output, normally at exit.
            process.outputStream.close()
            val output = process.inputStream.bufferedReader().readText()
            assertEquals(SmokeMode.EXIT_CRASHED, process.waitFor())
            assertTrue(output, output.contains("SOLNOVAN SMOKE CRASH"))
        }
    }

    // Reads the launch's log up to the line that names the render API in use.
    private fun renderApiInUse(process: Process): List<String> = try {
        val lines = process.inputStream.bufferedReader().lineSequence()
        val seen = mutableListOf<String>()
        // Collects every line up to and including the first one naming the render API; first
        // throws if output ends before it.
        lines.first { seen += it; it.contains("render API in use") }
        seen
    } finally {
        // The app keeps running after that line, so the process is killed here.
        process.destroyForcibly()
    }

    @Test(timeout = 120_000)
    fun theRenderApiEnvironmentVariableWinsOnlyWhenNoPropertyIsSet() {
        val env = mapOf("SOLNOVAN_SMOKE" to "1", "SOLNOVAN_RENDER_API" to "SOFTWARE_COMPAT")
        val overridden = renderApiInUse(launch("com.solnovan.desktop.MainKt", env))
        assertTrue(overridden.last().endsWith("render API in use: SOFTWARE_COMPAT"))
        assertFalse(overridden.any { it.contains("renderer probe") })

        val kept = renderApiInUse(launch("com.solnovan.desktop.MainKt", env + ("SOLNOVAN_RENDER_API" to "OPENGL"), "-Dskiko.renderApi=SOFTWARE_COMPAT"))
        // With the property set, the variable's OPENGL is ignored and the log reports the property
        // as already set.
        assertTrue(kept.any { it.contains("already set to 'SOFTWARE_COMPAT'") })
        assertTrue(kept.last().endsWith("render API in use: SOFTWARE_COMPAT"))
    }
}
