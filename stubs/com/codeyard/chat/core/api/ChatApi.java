/*
 * Stand-in for the codeyard chat SDK's ChatApi (the SDK is not served; names are the ones its
 * callers use): the chat service's endpoints, relative to ChatConfig's API address. This
 * stand-in has no socket (ChatConfig's socket address is not served): texts go to sendMessage.
 */
package com.codeyard.chat.core.api;

import com.codeyard.chat.model.message.Message;
import com.codeyard.chat.model.message.MessageListWrapper;

import java.util.Map;

import io.reactivex.Single;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatApi {
    /** The newest count messages after skipping start, oldest first; the read ones become seen. */
    @GET("conversations/{conversationId}/messages")
    Single<MessageListWrapper> getMessages(@Path("conversationId") String conversationId,
                                           @Query("start") int start, @Query("count") int count);

    @GET("conversations/{conversationId}/messages")
    Single<MessageListWrapper> getMessagesSince(@Path("conversationId") String conversationId,
                                                @Query("since") String timeStamp);

    @POST("conversations/{conversationId}/messages")
    Single<Message> sendMessage(@Path("conversationId") String conversationId, @Body Map<String, String> message);

    @Multipart
    @POST("conversations/{conversationId}/images")
    Single<Message> postImage(@Path("conversationId") String conversationId, @Part("sender_id") String senderId,
                              @Part MultipartBody.Part file);

    @Multipart
    @POST("conversations/{conversationId}/files")
    Single<Message> uploadFile(@Path("conversationId") String conversationId, @Part("sender_id") String senderId,
                               @Part MultipartBody.Part file);

    @DELETE("conversations/{conversationId}/messages/{messageId}")
    Single<Message> deleteMessage(@Path("conversationId") String conversationId, @Path("messageId") String messageId);
}
