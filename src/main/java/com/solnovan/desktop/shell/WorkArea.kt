package com.solnovan.desktop.shell

// Screen work area in dp as a plain value type, free of AWT state.
internal data class WorkArea(
    val leftDp: Float,
    val topDp: Float,
    val widthDp: Float,
    val heightDp: Float,
)
