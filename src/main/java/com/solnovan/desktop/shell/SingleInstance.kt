package com.solnovan.desktop.shell

import com.solnovan.app.core.Log
import com.solnovan.app.core.desktopAppDataDir
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.charset.StandardCharsets

/**
 * One app per user, even when it is launched more than once.
 *
 * The protection here has two layers.
 *
 * - An OS-backed lock file. `FileChannel.tryLock` is an exclusive hold the operating system keeps until the process dies, so a crashed copy leaves nothing behind that blocks the next launch.
 * - Loopback handoff. A second launch that finds the lock held connects to the first copy and hands over its deep link argument, then bows out, so the link is not lost. If that hand-off cannot be made, we say so in the log and still bow out.
 */
object SingleInstance {

    private const val TAG = "SingleInstance"

    private var lockChannel: FileChannel? = null
    private var lock: FileLock? = null
    private var serverSocket: ServerSocket? = null

    /**
     * Acquire the lock and return `true`, or hand the first of [args] to the running primary and return `false`.
     *
     * A lock file that cannot be opened still answers `true`: a possible second window is a better outcome than no launch at all.
     */
    fun acquireOrHandoff(args: Array<String>): Boolean {
        val dir = desktopAppDataDir()
        val lockFile = File(dir, "single-instance.lock")
        val portFile = File(dir, "single-instance.port")

        val channel = try {
            RandomAccessFile(lockFile, "rw").channel
        } catch (e: Throwable) {
            Log.w(TAG, "could not open the single-instance lock file - proceeding without single-instance protection", e)
            return true
        }

        // Holding the lock for the life of the process is the whole point, so the two fields below are not cleanup.
        val acquired = try {
            // tryLock returns null when another process holds the lock and throws when this JVM
            // already holds it; both count as held here.
            channel.tryLock()
        } catch (e: Exception) {
            null
        }
        if (acquired != null) {
            // The lock lasts only while the channel stays open, so both are kept in fields until
            // release.
            lockChannel = channel
            lock = acquired
            // Bind to a free port so the lock path never hinges on a
            // hard-coded number, then advertise it in the sidecar file. Bound
            // to loopback only - the handoff is local IPC, not a service.
            runCatching { ServerSocket(0, 1, InetAddress.getLoopbackAddress()) }
                .onSuccess { server ->
                    serverSocket = server
                    // A failed write does not stop the primary; the lock alone still keeps later
                    // launches from becoming primary.
                    runCatching { portFile.writeText(server.localPort.toString()) }
                    Log.i(TAG, "primary instance, listening on loopback port ${server.localPort}")
                }
                .onFailure {
                    Log.w(
                        TAG,
                        "primary instance, but could not open the handoff socket - a second launch will open its own window instead of handing off",
                        it,
                    )
                }
            return true
        }

        // This channel never held the lock, so closing it leaves the primary's lock in place.
        runCatching { channel.close() }

        // The handoff. The first argument is the one a deep-link launch carries; a launch with no argument sends an empty line.
        val port = runCatching { portFile.readText().trim().toInt() }.getOrNull()
        val handoff = args.firstOrNull().orEmpty()
        if (port != null) {
            runCatching {
                // The trailing newline ends the single line the listener reads.
                Socket(InetAddress.getLoopbackAddress(), port).use { socket ->
                    socket.getOutputStream().write((handoff + "\n").toByteArray(StandardCharsets.UTF_8))
                    socket.getOutputStream().flush()
                }
            }.onFailure { Log.w(TAG, "handoff to the primary instance failed", it) }
        } else {
            Log.w(TAG, "another instance holds the lock but its port file is unreadable - dropping this launch's args")
        }
        // The answer is false whatever happened to the handoff, because the lock is held
        // elsewhere.
        return false
    }

    /**
     * Listen for handoffs from later launches and forward each deep-link URL into [onDeepLink]. No-op when we are not the primary (no server). Daemon thread so a stray read never blocks JVM shutdown.
     */
    fun listenForHandoffs(onDeepLink: (String) -> Unit) {
        val server = serverSocket ?: return
        Thread({
            while (!server.isClosed) {
                val socket = try {
                    // Blocks until a launch connects; release closes the server, which makes
                    // accept throw and ends the loop.
                    server.accept()
                } catch (e: Exception) {
                    return@Thread // closed on exit, or couldn't accept - either way the loop is done
                }
                socket.use {
                    // A sender that closes without a line gives null, which becomes an empty
                    // string. onDeepLink runs on this listener thread, not the UI thread.
                    val line = BufferedReader(InputStreamReader(it.getInputStream(), StandardCharsets.UTF_8)).readLine().orEmpty()
                    // Hand the URL to the running window; it is empty for a launch that carried no link.
                    onDeepLink(line)
                }
            }
        }, "single-instance-listener").apply {
            isDaemon = true
            start()
        }
    }

    /** Release the listener and the lock on exit. */
    fun release() {
        // Closing the server first stops the listener before the lock goes.
        runCatching { serverSocket?.close() }
        // Closing the channel drops the lock too; doing both keeps the OS state tidy.
        runCatching { lock?.release() }
        runCatching { lockChannel?.close() }
    }
}
