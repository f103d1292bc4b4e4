package com.solnovan.app.ui.window

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/** What a request to close the window leads to. */
enum class CloseAction { IGNORE, ASK, QUIT }

/** The rule for closing the window. */
object CloseConfirm {
    /** A kiosk lock ignores closing; a smoke run quits without asking; otherwise the user is asked. */
    fun onCloseRequest(kioskLocked: Boolean, smoke: Boolean): CloseAction = when {
        // The lock comes first: a locked window ignores closing even in a smoke run.
        kioskLocked -> CloseAction.IGNORE
        smoke -> CloseAction.QUIT
        else -> CloseAction.ASK
    }
}

/** Asks whether to quit SolnoVan. */
@Composable
fun CloseConfirmDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Dismissing outside the buttons counts as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Quit SolnoVan?") },
        text = { Text("Do you want to quit SolnoVan?") },
        confirmButton = { TextButton(onConfirm) { Text("Quit") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
    )
}
