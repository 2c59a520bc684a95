/*
 * Pairs a numeric error code with its message for the platform UI.
 */
package com.callalin.platform.ui.model

data class NUIError(val code: Int, val message: String)
