package me.ralronex.common.network

import android.app.Activity

import me.ralronex.common.network.models.CashbackResponseDto
import me.ralronex.common.network.models.base.BaseResponse
import me.ralronex.common.util.helpers.checkError

import retrofit2.Response

/**
 * The app's way to its server: the API client and the calls that the files beside it add.
 */
object Network {
    /**
     * The client is built on first use. lazy's default synchronised mode makes concurrent first
     * calls share a single client.
     */
    val api: Api by lazy { Api.create() }

    /**
     * The advertising id sent with a Facebook sign-in, once known.
     */
    var advertisingId: String? = null

    /**
     * The body of a successful answer; otherwise shows the server's message or the no-connection
     * dialog (whose retry does nothing more) and returns null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseResponse?> checkedBody(response: Response<T>?, activity: Activity): T? =
        if ((response as Response<BaseResponse>?).checkError(activity) {}) null else response?.body()

    /**
     * The server answers 404 while the user has no cashback run.
     */
    fun cashbackIsNotStarted(response: Response<out CashbackResponseDto?>) = response.code() == 404
}
