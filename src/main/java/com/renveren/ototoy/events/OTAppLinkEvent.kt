/*
 * Carries a selected index, which is readable only through its toString output.
 */
package com.renveren.ototoy.events

class OTAppLinkEvent(private var selectedIndex: Number) {
    override fun toString(): String = "OTAppLinkEvent(selectedIndex=$selectedIndex)"
}
