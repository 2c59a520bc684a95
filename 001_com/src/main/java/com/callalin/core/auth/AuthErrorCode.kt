package com.callalin.core.auth

/**
 * Error codes of the sign-in flows.
 */
enum class AuthErrorCode(val value: Int) {
    UserCancel(10001)
}
