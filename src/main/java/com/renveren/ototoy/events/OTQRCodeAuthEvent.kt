/*
 * Value event carrying a required Boolean result, with equality based on that result.
 */
package com.renveren.ototoy.events

data class OTQRCodeAuthEvent(val result: Boolean)
