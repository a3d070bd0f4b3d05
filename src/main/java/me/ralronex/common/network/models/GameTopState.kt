/*
 * Lists three states, NEW, RUNNING and COMPLETED, for a game top.
 */
package me.ralronex.common.network.models

enum class GameTopState { NEW, RUNNING, COMPLETED }
