/*
 * Value event with a Boolean result that defaults to true when omitted.
 */
package com.renveren.ototoy.events

data class OTAuthMergeEvent(val result: Boolean = true)
