package com.callalin.core_ktx.core.log.model

/**
 * The log category of sign-in messages.
 */
enum class Authentication {
    AUTHENTICATION
}
