/*
 * Declares a start request type with no properties or members.
 */
package me.ralronex.common.network.models

class GameStartRequestDto {
}
