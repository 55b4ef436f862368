package com.ellevex.sdk.common.manager

/**
 * Where the account stands after the last certificate request.
 */
enum class AuthStatus {
    /**
     * The status is stored by name in Ellevex's store, so renaming a constant makes an old stored
     * value unreadable.
     */
    TWO_FACTOR_AUTH_NEEDED,
    AUTHORIZED,
    UNAUTHORIZED
}
