package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * A spell-check entry of a text rule; no view reads its content.
 */
@Serializable
class KmmSpellCheck
