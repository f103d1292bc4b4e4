/*
 * Checks deep-link parsing on the shared AppNavigator singleton.
 */
package com.solnovan.app.core

import org.junit.Assert.assertEquals
import org.junit.Test

class AppNavigatorTest {

    @Test
    fun aLinkOrABareRouteBecomesTheRouteAndAnEmptyLinkChangesNothing() {
        // The route lives in a process-wide object, so this assumes no earlier test in the JVM has
        // moved it.
        assertEquals("home", AppNavigator.route)
        AppNavigator.openDeepLink("solnovan://lesson/7")
        assertEquals("lesson/7", AppNavigator.route)
        AppNavigator.openDeepLink("")
        assertEquals("lesson/7", AppNavigator.route)
        AppNavigator.openDeepLink("quiz/2")
        assertEquals("quiz/2", AppNavigator.route)
    }
}
