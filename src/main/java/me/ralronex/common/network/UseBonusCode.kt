/*
 * Sends the entered bonus code to the API and returns its reply.
 */
package me.ralronex.common.network

suspend fun Network.useBonusCode(
    code: String,
) = api.useBonusCode(code)
