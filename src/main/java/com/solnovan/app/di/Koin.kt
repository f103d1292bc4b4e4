package com.solnovan.app.di

import com.solnovan.app.core.Log
import org.koin.core.context.startKoin

/** Starts Koin for the app. */
fun initKoin() {
    // No modules are declared; Koin throws if this runs twice.
    startKoin { }
    Log.i("Koin", "started")
}
