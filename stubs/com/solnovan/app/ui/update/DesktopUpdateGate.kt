// Stand-in for the update service's gate: it composes nothing, so the app is never blocked.
package com.solnovan.app.ui.update

import androidx.compose.runtime.Composable

@Composable
fun DesktopUpdateGate() = Unit
