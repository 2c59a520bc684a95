package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import com.callalin.core_ktx.localization.NXPLocale
import java.util.Locale

object NUILocaleManager {

    /**
     * A context whose resources are in the given locale, or in the default locale when none is given.
     */
    fun localizedContext(context: Context, locale: NXPLocale.LOCALE? = null): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale?.locale ?: Locale.getDefault())
        return context.createConfigurationContext(configuration)
    }
}
