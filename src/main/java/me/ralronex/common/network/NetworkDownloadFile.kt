package me.ralronex.common.network

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads exactly length bytes, looping because one read may return fewer; a stream that ends early
 * throws EOFException instead of returning a short array.
 */
private fun readExactly(input: InputStream, length: Int): ByteArray {
    // Capping the initial capacity stops a huge declared length from allocating it all up front.
    val result = ByteArrayOutputStream(minOf(length, DEFAULT_BUFFER_SIZE))
    val chunk = ByteArray(DEFAULT_BUFFER_SIZE)
    var remaining = length
    while (remaining > 0) {
        val read = input.read(chunk, 0, minOf(chunk.size, remaining))
        if (read < 0) throw EOFException()
        result.write(chunk, 0, read)
        remaining -= read
    }
    return result.toByteArray()
}

/**
 * Returns false when the URL is not HTTP or any IOException occurs; the whole body is held in
 * memory before the file is written.
 */
suspend fun Network.downloadFile(urlString: String, outputFile: File): Boolean {
    try {
        val url = URL(urlString)
        val connection = url.openConnection()
        if (connection is HttpURLConnection) {
            val contentLength = connection.contentLength

            // The input is closed before the file is opened, also when a read throws.
            val buffer = DataInputStream(connection.inputStream).use { input ->
                // The server may not report the length; then read until the stream ends
                if (contentLength >= 0) {
                    readExactly(input, contentLength)
                } else {
                    input.readBytes()
                }
            }

            // The file is closed also when a write throws.
            DataOutputStream(FileOutputStream(outputFile)).use { output ->
                output.write(buffer)

                // Flushing output
                output.flush()
            }
            return true
        }
        return false
    } catch (ex: FileNotFoundException) {
        return false
    } catch (ex: IOException) {
        return false
    }
}
