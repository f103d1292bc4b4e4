/*
 * Shows a dialog on Windows whose major version is below 10; dismissing it or pressing OK hides it
 * for the rest of the composition.
 */
package com.solnovan.app.ui.update

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * On Windows older than 10, a notice that this version is not supported; nothing elsewhere.
 */
@Composable
fun WindowsVersionNotice() {
    var show by remember {
        val windows = System.getProperty("os.name").orEmpty().startsWith("Windows", ignoreCase = true)
        // The major version is the text before the first dot: "6.1" gives 6 and shows the notice,
        // "10.0" gives 10 and does not, and an unparsable value gives null and no notice.
        val version = System.getProperty("os.version").orEmpty().substringBefore('.').toIntOrNull()
        mutableStateOf(windows && version != null && version < 10)
    }
    if (!show) return
    AlertDialog(
        onDismissRequest = { show = false },
        title = { Text("Windows version not supported") },
        text = { Text("SolnoVan needs Windows 10 or later. This version of Windows is not supported.") },
        confirmButton = { TextButton({ show = false }) { Text("OK") } },
    )
}
