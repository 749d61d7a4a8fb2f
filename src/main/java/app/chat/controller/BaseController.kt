/*
 * Builds authorized OkHttp clients for subclassed controllers and, by default, reports their
 * connection failures as ConnectionErrorEvents on EventBus. Every getAuthorizedHttpClient call
 * refreshes the token from ChatConfig before handing it, with the chosen listener, to
 * HttpClientBuilder.
 */
package app.chat.controller

import android.annotation.SuppressLint
import app.chat.ChatConfig
import app.chat.events.EventBus
import com.codeyard.chat.core.api.ConnectionErrorEvent
import com.codeyard.chat.core.api.ConnectionErrorType
import com.codeyard.chat.core.api.HttpClientBuilder
import com.codeyard.chat.core.api.OnConnectionErrorListener
import com.codeyard.chat.model.auth.Token
import okhttp3.OkHttpClient

open class BaseController {

    private val errorListener: OnConnectionErrorListener = ConnectionErrorListener()
    /**
     * Set only from a non-null ChatConfig token; if none has ever arrived, reading it in
     * getAuthorizedHttpClient throws UninitializedPropertyAccessException.
     */
    open lateinit var token: Token

    @SuppressLint("CheckResult")
    private fun initToken() {
        // A null token keeps the previously stored one.
        ChatConfig.getToken()?.let {
            token = Token(it)
        }
    }

    protected fun getAuthorizedHttpClient(customListener: OnConnectionErrorListener = errorListener): OkHttpClient {
        initToken()
        return HttpClientBuilder(customListener, token).build()
    }

    private class ConnectionErrorListener : OnConnectionErrorListener {
        override fun onServerUnreachable(message: String?) = EventBus.post(ConnectionErrorEvent(ConnectionErrorType.SERVER_UNREACHABLE, message))
        override fun onMalformedJson() = EventBus.post(ConnectionErrorEvent(ConnectionErrorType.MALFORMED_JSON))
        override fun onConnectionTimeout() = EventBus.post(ConnectionErrorEvent(ConnectionErrorType.CONNECTION_TIMEOUT))
        override fun onServerError(message: String?) = EventBus.post(ConnectionErrorEvent(ConnectionErrorType.SERVER_ERROR, message))
        /**
         * Error bodies post no event.
         */
        override fun onErrorBody(errorBody: String) {
        }
    }
}
