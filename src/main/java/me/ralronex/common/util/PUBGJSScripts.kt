/*
 * Loads JavaScript snippets from the app's assets under the js folder, one file per script name,
 * and returns each one as a UTF-8 string. Every public method is a thin wrapper that picks a file
 * name.
 */
package me.ralronex.common.util

import android.content.Context

object PUBGJSScripts {
    fun jsPlayerIdFocusScript(context: Context): String {
        return readStringFromJsFile(context, "twitch_player_id_focus")
    }

    fun jsWaitDomRebuildScript(context: Context): String {
        return readStringFromJsFile(context, "twitch_wait_dom_rebuild")
    }

    fun jsClickCheckScript(context: Context): String {
        return readStringFromJsFile(context, "twitch_click_check")
    }

    /**
     * Reads the same twitch_player_id_focus file as jsPlayerIdFocusScript and replaces each
     * literal "$code" with code; the backslash stops Kotlin string templating.
     */
    fun getJsCodeScript(context: Context, code: String) =
        readStringFromJsFile(context, "twitch_player_id_focus")
            .replace("\$code", code)

    fun jsClickScript(context: Context): String {
        return readStringFromJsFile(context, "twitch_click")
    }

    /**
     * use closes the stream after reading; a missing asset throws IOException to the caller.
     */
    private fun readStringFromJsFile(context: Context, fileName: String) =
        context.assets.open("js/$fileName.js").use { it.readBytes() }
            .toString(Charsets.UTF_8)
}
