package me.ralronex.common

import stubs.server.BackendServer

/**
 * The backend stand-in, started once for all tests, with the app's hosts pointed at it.
 */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer().start().also {
            System.setProperty("api.host", it.apiHost)
            System.setProperty("games.host", it.gamesHost)
        }
    }
}
