/*
 * Carries the raw text of a detected code, posted by BarcodeProcessor.
 */
package com.renveren.ototoy.events

data class OTQRCodeDetectEvent(val code: String)
