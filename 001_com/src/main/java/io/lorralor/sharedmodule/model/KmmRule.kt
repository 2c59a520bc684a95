/*
 * Holds the settings for one answer rule, decoded with kotlinx.serialization. The accessor methods
 * below only return the plain fields: they never read the localized variants or the locale, so the
 * text they give does not change with the language.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that leaves out a key still decodes, with false for
 * the flags and null for the rest.
 */
@Serializable
data class KmmRule (
    val allowMultipleSelection: Boolean = false,
    val allowLastTextEntry: Boolean = false,
    val shuffleOrder: Boolean = false,
    val partialRankMin: Int? = null,
    val partialRankMax: Int? = null,
    val allowPartialRank: Boolean = false,
    val selectionRule: Map<String, Int>? = null,
    val keyboardType: String? = null,
    val isShortForm: Boolean = false,
    val shortFormCount: Int? = null,
    val minShortFormCount: Int? = null,
    val maxShortFormCount: Int? = null,
    val numericMax: Int? = null,
    val numericMin: Int? = null,
    val scale : Int? = null,
    val length: Int? = null,
    val allowDuplicate: Boolean = false,
    val isZeroScale: Boolean = false,
    val hideNumber: Boolean = false,
    val wheelType: Boolean = false,
    val allowEmptyAnswer: Boolean = false,
    val totalNumber: String? = null,
    val labels: List<String>? = null,
    val localizedLabels: _LocalizedStringsArray? = null,
    val prefixes: List<String>? = null,
    val localizedPrefixes: _LocalizedStringsArray? = null,
    val suffixes: List<String>? = null,
    val localizedSuffixes: _LocalizedStringsArray? = null,
    val locale: String? = null,
    val userInputPlaceHolder: String? = null,
    val localizedUserInputPlaceHolder: _LocalizedStrings? = null,
    val noneOfAbove: String? = null,
    val localizedNoneOfAbove: _LocalizedStrings? = null,
    val answerType: String? = null,
    val spellCheck: List<KmmSpellCheck>? = null
) {
    // Plain-text counterparts of the localized fields
    fun getLocalizedLabelList(): List<String>? = labels

    /**
     * Returns null when no noneOfAbove text was set; localizedNoneOfAbove is not consulted.
     */
    fun getLocalizedNoneOfAboveText(): String? = noneOfAbove

    /**
     * Returns the prefixes list itself, or null when it is unset.
     */
    fun getLocalizedPrefixList(): List<String>? = prefixes

    /**
     * Returns suffixes as stored, or null, whatever localizedSuffixes holds.
     */
    fun getLocalizedSuffixList(): List<String>? = suffixes

    /**
     * Returns null when userInputPlaceHolder is unset, even if a localized placeholder exists.
     */
    fun getLocalizedUserInputPlaceHolderText(): String? = userInputPlaceHolder
}
