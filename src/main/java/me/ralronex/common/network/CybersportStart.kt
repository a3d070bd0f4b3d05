/*
 * Suspending Network extension that passes the caller-built CybersportStartRequest unchanged to
 * api.cybersportStart.
 */
package me.ralronex.common.network

import me.ralronex.common.network.models.cybersport.CybersportStartRequest

suspend fun Network.cybersportStart(
    request: CybersportStartRequest,
) = api.cybersportStart(request)
