/*
 * Wraps the supported java.util.Locale values in an enum; EN_US maps to Locale.US.
 */
package com.callalin.core_ktx.localization

import java.util.Locale

object NXPLocale {
    enum class LOCALE(val locale: Locale) {
        EN_US(Locale.US)
    }
}
