package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * A survey question, as far as the question views read it.
 */
@Serializable
data class KmmQuestion(
    val rangeRule: KmmRule? = null
)
