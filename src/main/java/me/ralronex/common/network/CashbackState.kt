package me.ralronex.common.network

/**
 * Result type is inferred from Api.cashbackState, so changing it changes this.
 */
suspend fun cashbackState(
    api: Api,
) = api.cashbackState()
