/*
 * Lists the four states a game session can report.
 */
package me.ralronex.common.network.models

enum class GameSessionState {
    STARTED,
    WON,
    LOSE,
    CANCELED
}
