/*
 * Provides helpers for game missions: point-currency text, promo countdown text, circular game
 * icons loaded with Picasso, and the download, unpacking and lookup of game bundles. A game's
 * archive is saved under filesDir/games, named after the last path segment of its url.
 * canStartGame, gameIndexFileUriString and gameResetFileInputStream all resolve the same folder
 * through gamePath: the archive's name without its extension. loadGame must succeed before those
 * lookups find anything. When useAssetGames is true, lookups read games/<id>/ from the app assets
 * instead and ignore url.
 */
package me.ralronex.common.gui.fragments.game

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Picasso
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import me.ralronex.common.R
import me.ralronex.common.gui.Free4GameApplication
import me.ralronex.common.gui.util.views.CircleTransform
import me.ralronex.common.network.Network
import me.ralronex.common.network.downloadFile
import me.ralronex.common.network.models.GameMissionDto
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString

/**
 * Fixed at false here, so every branch below takes the downloaded-files path.
 */
val useAssetGames: Boolean = false

fun gamePointsCurrencyStr(): String = asString(R.string.game_points_currency)

fun Int.gamePointsCurrency(): String = "$this ${gamePointsCurrencyStr()}"

fun defaultGameImageUriString(): String {
    val context = Free4GameApplication.context
    return "android.resource://${context.packageName}/2131231013"
}

@JvmName("loadCircleImageInto")
fun loadCircleImage(view: ImageView, url: String?) = view.loadCircleImage(url)

fun ImageView.loadCircleImage(url: String?) {
    // A null or blank url falls back to the bundled default image URI, and Picasso shows the
    // placeholder while loading.
    val uri = if (url.isNullOrBlank() || Uri.parse(url) == null) null else url
    Picasso.get().load(uri ?: defaultGameImageUriString()).placeholder(R.drawable.ic_game_unknown)
        .transform(CircleTransform()).into(this)
}

/**
 * Splits the milliseconds into whole days, leftover hours and leftover minutes, dropping seconds;
 * for example 90,061,000 ms gives 1 day, 1 hour and 1 minute.
 */
fun Long.generatePromoTimerText(singleLine: Boolean = false): String {
    val days = TimeUnit.MILLISECONDS.toDays(this)
    val hours = TimeUnit.MILLISECONDS.toHours(this - TimeUnit.DAYS.toMillis(days))
    val minutes = TimeUnit.MILLISECONDS.toMinutes(
        this - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(
            hours
        )
    )
    return asFormattedString(
        R.string.game_info_promo_timer_text,
        days,
        hours,
        minutes
    ).let {
        // With singleLine, each newline in the formatted template becomes a space.
        if (singleLine) it.replace('\n', ' ') else it
    }
}

internal fun BaseGameFragment.canStartGame(game: GameMissionDto): Boolean {
    if (useAssetGames) {
        try {
            requireActivity().assets.open("games/${game.id}/index.html")
            return true
        } catch (e: IOException) {
            return false
        }
    } else {
        // A blank url means no archive can have been downloaded, so the game is not startable.
        if (game.url.isBlank()) return false
        // Only the unpacked folder's existence is checked, not whether index.html is inside it.
        return gamePath(requireContext(), game).exists()
    }
}

internal fun BaseGameFragment.clearGames(): Boolean {
    // Removes every downloaded game and returns false if anything could not be deleted.
    return gamesFolderFile(requireContext()).deleteRecursively()
}

private fun gamesFolderFile(context: Context): File {
    context.run {
        return File(filesDir, "games")
    }
}

private fun gamePath(context: Context, game: GameMissionDto): File {
    context.run {
        // For example, url "packs/runner.zip" gives archive filesDir/games/runner.zip and game
        // folder filesDir/games/runner.
        gameFile(this, game).apply { return File(parent, nameWithoutExtension) }
    }
}

private fun gameFile(context: Context, game: GameMissionDto): File {
    context.run {
        val fileName = game.url.let {
            // A url without a slash is used whole as the file name.
            if (it.contains('/')) it.substring(it.lastIndexOf('/') + 1) else it
        }
        return File(gamesFolderFile(this), fileName)
    }
}

internal fun BaseGameFragment.gameIndexFileUriString(game: GameMissionDto): String {
    if (useAssetGames) {
        return "file:///android_asset/games/${game.id}/index.html"
    } else {
        val filePath = gamePath(requireContext(), game).run {
            File(this, "index.html").absolutePath
        }
        return if (filePath.startsWith("file:///")) filePath else "file:///$filePath"
    }
}

/**
 * The caller must close the returned stream, and opening it throws if reset.js is absent.
 */
internal fun BaseGameFragment.gameResetFileInputStream(game: GameMissionDto): InputStream {
    return if (useAssetGames) {
        requireActivity().assets.open("games/${game.id}/reset.js")
    } else {
        val filePath =
            File(gamePath(requireContext(), game), "reset.js")
        FileInputStream(filePath)
    }
}

internal fun BaseGameFragment.loadGame(game: GameMissionDto, onGameLoaded: (Boolean) -> Unit) {
    if (game.url.isBlank()) {
        onGameLoaded(false)
        return
    }
    // The system property "games.host" points the game archives at another server.
    val url = System.getProperty("games.host", "https://api.games.example/") + game.url
    // The games folder is created first so the download target's parent exists.
    gamesFolderFile(requireContext()).mkdirs()
    val file = gameFile(requireContext(), game)
    doAsync {
        var success = Network.downloadFile(url, file)
        if (success) {
            // The archive is deleted after any unzip attempt, and onGameLoaded gets false if
            // either the download or the unzip fails.
            success = unzipFile(file)
            file.delete()
        }
        doOnUi {
            onGameLoaded(success)
        }
    }
}

private fun unzipFile(zipFile: File): Boolean {
    // Entries are written relative to the archive's own folder, games/. gamePath therefore finds
    // the game only if the archive holds a top-level folder named like the archive without its
    // extension.
    val targetDir = File(zipFile.parent)
    targetDir.mkdirs()
    try {
        val fin = FileInputStream(zipFile)
        // The archive and each file written from it are closed also when reading or writing throws.
        ZipInputStream(
            BufferedInputStream(fin)
        ).use { zis ->
            var ze: ZipEntry?
            var count: Int

            val buffer = ByteArray(1024)
            while (zis.nextEntry.also { ze = it } != null) {
                val filename = ze!!.name
                // ignore entries that would land outside the target folder
                if (!File(targetDir, filename).canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) continue
                if (ze!!.isDirectory) {
                    File(targetDir, filename).mkdirs()
                    continue
                }
                // skip macOS archive metadata
                if (filename.startsWith("__MACOSX")) continue
                val fmd = File(targetDir, filename)
                fmd.createNewFile()
                FileOutputStream(fmd).use { fout ->
                    while (zis.read(buffer).also { count = it } != -1) {
                        fout.write(buffer, 0, count)
                    }
                }
                zis.closeEntry()
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
        // Any IOException, even partway through, returns false, and files already written stay on
        // disk.
        return false
    }
    return true
}
