/*
 * A Retrofit interface with one asynchronous GET for a chat room's unseen message count; the
 * result arrives through the callback, and the token goes in the Access-Token header.
 */
package com.application.xeropan.classroom.net;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

/**
 * The classroom chat backend's API.
 */
public interface ClassRoomChatRESTWebService {

    @GET("/chat/rooms/{chatRoomId}/unseen_messages")
    void getUnseenMessagesByChatRoomId(@Path("chatRoomId") String chatRoomId, @Header("Access-Token") String token,
                                       Callback<UnseenMessagesWrapper> callback);
}
