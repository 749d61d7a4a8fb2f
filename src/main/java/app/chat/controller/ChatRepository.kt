package app.chat.controller

import com.codeyard.chat.core.api.ApiClient
import com.codeyard.chat.core.api.ChatApi
import com.codeyard.chat.model.message.Message
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * File containing all the repository methods to interact with
 * the backend
 */
class ChatRepository : BaseController() {

    /**
     * Get the list of messages of a the chat specified by conversationId.
     * Returns a list of messages wrapped in MessageListWrapper.
     */
    fun getMessages(conversationId: String, start: Int, count: Int) =
            ApiClient.getClient(getAuthorizedHttpClient()).create(ChatApi::class.java)
                    .getMessages(conversationId, start, count)

    /**
     * Post an image to the server at the location specified by conversationId.
     * Takes a file as an argument.
     */
    fun postImage(conversationId: String,
                  senderId: String,
                  file: File): Single<Message> =
            ApiClient.getClient(getAuthorizedHttpClient()).create(ChatApi::class.java)
                    .postImage(
                            conversationId,
                            senderId,
                            MultipartBody.Part.createFormData(
                                    "file",
                                    file.name,
                                    RequestBody.create(
                                            MediaType.parse("image/jpeg"),
                                            file
                                    )
                            )
                    ).subscribeOn(Schedulers.io())

    /**
     * Delete the chat message specified by conversationId and messageId
     */
    fun deleteMessage(conversationId: String, messageId: String)=
            ApiClient.getClient(getAuthorizedHttpClient()).create(ChatApi::class.java).deleteMessage(conversationId, messageId)

    /**
     * Post a file to the server at the location specified by conversationId.
     * Takes a file as an argument.
     */
    fun uploadFile(conversationId: String,
                   senderId: String,
                   file: File): Single<Message> =
            ApiClient.getClient(getAuthorizedHttpClient()).create(ChatApi::class.java)
                    .uploadFile(
                            conversationId,
                            senderId,
                            MultipartBody.Part.createFormData(
                                    "file",
                                    file.name,
                                    RequestBody.create(
                                            MediaType.parse("application/octet-stream"),
                                            file
                                    )
                            )
                    ).subscribeOn(Schedulers.io())

    /**
     * Get the list of messages of a the chat specified by conversationId,
     * since the provided timeStamp.
     */
    fun getMessagesSince(conversationId: String, timeStamp: String) =
            ApiClient.getClient(getAuthorizedHttpClient()).create(ChatApi::class.java).getMessagesSince(conversationId, timeStamp)
}
