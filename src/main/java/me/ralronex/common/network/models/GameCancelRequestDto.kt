/*
 * Declares a class with no fields, constructor parameters or members.
 */
package me.ralronex.common.network.models

class GameCancelRequestDto {
}
