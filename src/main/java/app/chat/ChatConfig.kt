/*
 * Holds the chat's settings in one process-wide object. The host hands in the application and its
 * name through initialize, then sets the service addresses, token, conversation and empty-state
 * styles through the setters. Chat code reads them back through the getters. Nothing is checked or
 * defaulted: each field stays null, or 0 for the two style ints, until the host sets it.
 */
package app.chat

import android.app.Application

/**
 * The chat's settings, set by the hosting screen before the chat page is created: the chat
 * service's addresses, the user's token and the conversation to show.
 */
object ChatConfig {

    private var application: Application? = null
    private var appName: String? = null
    private var fileProviderAuthority: String? = null
    private var apiUrl: String? = null
    private var socketUrl: String? = null
    /**
     * 0 is both the starting value and the value a getter returns until setEmpty...Style is
     * called.
     */
    private var emptyHeaderStyle: Int = 0
    private var emptyDescriptionStyle: Int = 0
    private var token: String? = null
    private var conversationId: String? = null

    fun initialize(application: Application, appName: String) {
        this.application = application
        this.appName = appName
    }

    fun getFileProviderAuthority(): String? = fileProviderAuthority

    fun setFileProviderAuthority(authority: String) {
        fileProviderAuthority = authority
    }

    fun getApiUrl(): String? = apiUrl

    fun setApiUrl(url: String) {
        apiUrl = url
    }

    fun setSocketUrl(url: String) {
        socketUrl = url
    }

    fun getEmptyHeaderStyle(): Int = emptyHeaderStyle

    fun setEmptyHeaderStyle(style: Int) {
        emptyHeaderStyle = style
    }

    fun getEmptyDescriptionStyle(): Int = emptyDescriptionStyle

    fun setEmptyDescriptionStyle(style: Int) {
        emptyDescriptionStyle = style
    }

    fun getToken(): String? = token

    /**
     * Unlike the other setters this one accepts null, which clears a token set earlier.
     */
    fun setToken(token: String?) {
        this.token = token
    }

    fun getConversationId(): String? = conversationId

    fun setConversationId(conversationId: String) {
        this.conversationId = conversationId
    }
}
