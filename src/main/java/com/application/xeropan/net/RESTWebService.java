/*
 * Declares the backend calls as Retrofit methods. Each annotation gives the HTTP verb and path,
 * {name} parts of a path are filled from @Path arguments, @Query and @Field arguments become URL
 * parameters and form fields, and an @Body argument becomes the request body. The methods return
 * nothing: Retrofit runs the call and hands the parsed response or the failure to the Callback.
 * Primitive int, long and boolean arguments are always sent, while boxed Integer and Boolean ones
 * may be null and then drop out. Sample lesson calls carry an api_key and get their answers
 * wrapped in RestResponse.
 */
package com.application.xeropan.net;

import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.model.SendChatMessageDTO;
import com.application.xeropan.classroom.model.NameRequest;
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.models.dto.ContactDTO;
import com.application.xeropan.models.dto.ContactsDTO;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.DailyLessonsDTO;
import com.application.xeropan.models.dto.GrammarsDTO;
import com.application.xeropan.models.dto.DeleteProfileResponseDTO;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.IslandProgressionDTO;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.models.dto.LeagueDTO;
import com.application.xeropan.models.dto.LearningReminderSettings;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OpenIslandDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProductListDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.models.request.EmailRequest;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.models.responses.SubscriptionCancelResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.models.tests.LessonResultWrapper;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The app's main backend API. Every request carries the headers that WebServerService adds
 * (Access-Token, Accept-Language, Device-Token...). Form fields and query parameters with a null
 * value are left out of the request.
 */
public interface RESTWebService {

    // ---- login and device

    @FormUrlEncoded
    @POST("/login")
    void login(@Field("provider") String provider,
               @Field("token") String token,
               @Field("device_token") String deviceToken,
               @Field("android_id") String androidId,
               @Field("device_name") String deviceName,
               @Field("locale") String locale,
               @Field("tutorial_success") boolean tutorialSuccess,
               @Field("option_in_system") boolean optionInSystem,
               @Field("option_in_marketing") boolean optionInMarketing,
               @Field("change_account") Boolean changeAccount,
               @Field("invitation_code") String invitationCode,
               @Field("recommended_level") Integer recommendedLevel,
               @Field("play_trial_consumed") boolean playTrialConsumed,
               Callback<UserDTO> callback);

    /**
     * Unlike login, this sends goal, level and the learned language code. goal and level are
     * primitive and always present, while recommended_level may be null and left out.
     */
    @FormUrlEncoded
    @POST("/login/tutorial")
    void loginTutorial(@Field("android_id") String androidId,
                       @Field("device_token") String deviceToken,
                       @Field("device_name") String deviceName,
                       @Field("locale") String locale,
                       @Field("goal") int goal,
                       @Field("level") int level,
                       @Field("option_in_system") boolean optionInSystem,
                       @Field("option_in_marketing") boolean optionInMarketing,
                       @Field("invitation_code") String invitationCode,
                       @Field("recommended_level") Integer recommendedLevel,
                       @Field("learned_language_code") String learnedLanguageCode,
                       @Field("play_trial_consumed") boolean playTrialConsumed,
                       Callback<UserDTO> callback);

    /**
     * Signs in with a token from an identity provider together with the device's token and name,
     * and answers with the user.
     */
    @FormUrlEncoded
    @POST("/users/idp_authentication")
    void idpAuthentication(@Field("idp_token") String idpToken,
                           @Field("locale") String locale,
                           @Field("device_token") String deviceToken,
                           @Field("device_name") String deviceName,
                           Callback<UserDTO> callback);

    /**
     * Sends the new and the old device token in one form. A null old token leaves that field out.
     */
    @FormUrlEncoded
    @POST("/users/device")
    void registerDevice(@Field("device_token") String deviceToken,
                        @Field("old_device_token") String oldDeviceToken,
                        @Field("device_name") String deviceName,
                        Callback<UserDTO> callback);

    /**
     * The type field carries the enum's string form, and value is a long, so it is always sent.
     */
    @FormUrlEncoded
    @POST("/users/actions")
    void sendUserAction(@Field("type") UserActionType type,
                        @Field("value") long value,
                        Callback<UserDTO> callback);

    // ---- profile

    @GET("/profile")
    void getProfileWithScopes(@Query("scopes") String scopes,
                              @Query("language_code") String languageCode,
                              Callback<ProfileDTO> callback);

    /**
     * The invitation code fills the path segment, and Retrofit encodes it there.
     */
    @GET("/profile/friend_invitation/{invitationCode}")
    void getProfileForFriendInvitation(@Path("invitationCode") String invitationCode,
                                       @Query("scopes") String scopes,
                                       Callback<ProfileDTO> callback);

    /**
     * Looks up the profile by a subscription order id taken into the path.
     */
    @GET("/profile/subscription_order/{orderId}")
    void getProfileBySubscriptionOrderId(@Path("orderId") String orderId, Callback<ProfileDTO> callback);

    @GET("/friends/{userId}/profile")
    void getFriendProfile(@Path("userId") int userId, Callback<ProfileDTO> callback);

    /**
     * A null name leaves the query out.
     */
    @GET("/friends/search")
    void searchFriends(@Query("name") String name, Callback<ContactsDTO> callback);

    /**
     * The same PUT both follows and unfollows, depending on the follow flag.
     */
    @FormUrlEncoded
    @PUT("/friends/{userId}/follow")
    void followFriend(@Path("userId") int userId, @Field("follow") boolean follow, Callback<ContactDTO> callback);

    /**
     * goal and level are always sent. recommended_level and learned_language_code are left out
     * when null.
     */
    @FormUrlEncoded
    @PUT("/profile")
    void updateProfile(@Field("app_locale") String appLocale,
                       @Field("goal") int goal,
                       @Field("level") int level,
                       @Field("recommended_level") Integer recommendedLevel,
                       @Field("learned_language_code") String learnedLanguageCode,
                       Callback<ProfileDTO> callback);

    /**
     * The NameRequest object is converted into the request body rather than sent as form fields.
     */
    @PUT("/profile/name")
    void updateUserName(@Body NameRequest nameRequest, Callback<ProfileDTO> callback);

    /**
     * A TypedFile body is sent as-is with its own MIME type, not through the converter.
     */
    @PUT("/profile/image")
    void updateProfileImage(@Body TypedFile image, Callback<ProfileDTO> callback);

    /**
     * Sends the email as a form field, while updateEmailForSubscription below sends an
     * EmailRequest body to a different path.
     */
    @FormUrlEncoded
    @PUT("/profile/email")
    void updateEmail(@Field("email") String email, Callback<ProfileDTO> callback);

    @PUT("/profile/subscription_email")
    void updateEmailForSubscription(@Body EmailRequest emailRequest, Callback<ProfileDTO> callback);

    /**
     * Sends the interface language and the learned language in one form.
     */
    @FormUrlEncoded
    @PUT("/profile/language")
    void updateLanguage(@Field("language_code") String languageCode,
                        @Field("learned_language_code") String learnedLanguageCode,
                        Callback<ProfileDTO> callback);

    @FormUrlEncoded
    @PUT("/profile/tutorial")
    void updateTutorialComplete(@Field("tutorial_complete") boolean tutorialComplete, Callback<ProfileDTO> callback);

    /**
     * A DELETE with no body. The response reports the outcome as a DeleteProfileResponseDTO.
     */
    @DELETE("/profile")
    void deleteProfile(Callback<DeleteProfileResponseDTO> callback);

    // ---- options and reminders

    @GET("/users/options")
    void getSettings(Callback<OptionsDTO> callback);

    /**
     * The body is {"option": {name: value}}.
     */
    @POST("/users/options")
    void setOption(@Body HashMap<String, HashMap<String, String>> options, Callback<OptionsDTO> callback);

    /**
     * GET and PUT share this path. The PUT sends the whole settings object and gets the saved
     * settings back.
     */
    @GET("/users/push_notification_settings")
    void getPushNotificationSettings(Callback<LearningReminderSettings> callback);

    @PUT("/users/push_notification_settings")
    void setPushNotificationSettings(@Body LearningReminderSettings settings, Callback<LearningReminderSettings> callback);

    /**
     * Two overloads share the name: this one asks the collection path, and the next one asks one
     * notification by id.
     */
    @GET("/notifications")
    void getNotification(Callback<NotificationDTO> callback);

    @GET("/notifications/{id}")
    void getNotification(@Path("id") int id, Callback<NotificationDTO> callback);

    @GET("/notifications/in_app")
    void getInAppNotifications(Callback<InAppNotificationsWrapperDTO> callback);

    // ---- islands, thematics and lessons

    @GET("/thematics/level/{level}")
    void getThematicsByLevel(@Path("level") int level, @Query("locale") String locale, Callback<IslandDTO> callback);

    @GET("/thematics/{id}")
    void getThematic(@Path("id") int id, Callback<ThematicDTO> callback);

    /**
     * The response body is parsed as a single boolean.
     */
    @POST("/islands/open")
    void openIsland(@Body OpenIslandDTO openIslandDTO, Callback<Boolean> callback);

    @GET("/map")
    void getMap(@Query("locale") String locale, Callback<MapDTO> callback);

    @GET("/islands/progression")
    void getIslandProgressionList(Callback<List<IslandProgressionDTO>> callback);

    /**
     * page is primitive, so it is always sent, starting from whatever value the caller passes.
     */
    @GET("/lessons/weekly")
    void getWeeklyLessons(@Query("page") int page, Callback<DailyLessonsDTO> callback);

    @GET("/grammars")
    void getGrammars(Callback<List<GrammarsDTO>> callback);

    /**
     * The trailing slash is part of the path, as in the /contents calls below.
     */
    @GET("/lessons/catalogue/")
    void getCatalogueLessons(Callback<DailyLessonsDTO> callback);

    /**
     * LessonManager.getLesson reaches this endpoint through WebServerService.
     */
    @GET("/contents/lesson/{id}/")
    void getLesson(@Path("id") int lessonId, Callback<LessonDTO> callback);

    /**
     * The LessonResult is converted into the body. LessonManager.evaluateLesson uses this path
     * only for lessons that are not sample lessons.
     */
    @POST("/contents/lesson/{id}/evaluate/")
    void evaluateLesson(@Path("id") int lessonId, @Body LessonResult result, Callback<LessonResultResponse> callback);

    @GET("/contents/lesson/{id}/info/")
    void getLessonInfo(@Path("id") int lessonId, Callback<LessonInfoDTO> callback);

    /**
     * Loads the test that levels up the given island, in the same LessonDTO form as a lesson.
     */
    @GET("/contents/level_up_test/{islandId}/")
    void getLevelUpTest(@Path("islandId") int islandId, Callback<LessonDTO> callback);

    /**
     * The language code is a path segment here, not a query parameter.
     */
    @GET("/contents/placement_test/{languageCode}/")
    void getPlacementTest(@Path("languageCode") String languageCode, Callback<LessonDTO> callback);

    /**
     * Either query parameter drops out when null.
     */
    @GET("/contents/expression_test/")
    void getExpressionTest(@Query("expression_type") String expressionType,
                           @Query("expression_group") String expressionGroup,
                           Callback<LessonDTO> callback);

    /**
     * categoryId is boxed, so a null value asks without a category.
     */
    @GET("/expressions/")
    void getExpressions(@Query("expression_type") String expressionType,
                        @Query("expression_group") String expressionGroup,
                        @Query("category_id") Integer categoryId,
                        Callback<ExpressionCategoryDTO> callback);

    /**
     * Here the category is the first parameter and goes into the path, while type and group stay
     * queries.
     */
    @GET("/contents/expression_test/category/{categoryId}/")
    void getExpressionTestByCategory(@Path("categoryId") int categoryId,
                                     @Query("expression_type") String expressionType,
                                     @Query("expression_group") String expressionGroup,
                                     Callback<LessonDTO> callback);

    /**
     * The class code is taken into the path.
     */
    @GET("/leagues/classroom/{classCode}")
    void getLeagueForClassroom(@Path("classCode") String classCode, Callback<LeagueDTO> callback);

    // ---- chat bots (ChatBotManager)

    @GET("/chatbots/level/{level}")
    void getChatBotThreads(@Path("level") int level, Callback<List<ChatThreadDTO>> callback);

    /**
     * GET, POST and DELETE share this path and act on one bot's messages.
     */
    @GET("/chatbots/{id}/messages")
    void getChatBotMessages(@Path("id") int chatBotId, Callback<List<ChatMessageDTO>> callback);

    /**
     * Posts one message form and gets back a SendChatMessageDTO.
     */
    @POST("/chatbots/{id}/messages")
    void sendChatBotMessage(@Path("id") int chatBotId, @Body ChatMessageForm form, Callback<SendChatMessageDTO> callback);

    /**
     * Deleting the messages restarts the bot, and the answer is a message list as for the GET.
     */
    @DELETE("/chatbots/{id}/messages")
    void restartChatBot(@Path("id") int chatBotId, Callback<List<ChatMessageDTO>> callback);

    // ---- sample lessons (SampleTestWebServerService); answers come in a RestResponse envelope

    @GET("/contents/sample_lesson/{id}/")
    void getSampleLesson(@Path("id") int lessonId, @Query("api_key") String apiKey,
                         Callback<RestResponse<LessonDTO>> callback);

    /**
     * The lesson arrives as a string inside the envelope, not as a LessonDTO.
     */
    @GET("/contents/sample_lesson/{id}/encrypted/")
    void getSampleLessonEncrypted(@Path("id") int lessonId, @Query("api_key") String apiKey,
                                  Callback<RestResponse<String>> callback);

    /**
     * LessonManager.evaluateLesson sends sample lessons through SampleTestWebServerService, which
     * reaches this endpoint.
     */
    @POST("/contents/sample_lesson/{id}/evaluate/")
    void evaluateSampleLesson(@Path("id") int lessonId, @Query("api_key") String apiKey,
                              @Body LessonResult result, Callback<RestResponse<LessonResultResponse>> callback);

    /**
     * Takes a LessonResultWrapper body instead of a LessonResult, and answers with the same
     * envelope as the plain evaluation.
     */
    @POST("/contents/sample_lesson/{id}/evaluate/encrypted/")
    void evaluateSampleLessonEncrypted(@Path("id") int lessonId, @Query("api_key") String apiKey,
                                       @Body LessonResultWrapper wrapper, Callback<RestResponse<LessonResultResponse>> callback);

    // ---- shop and subscriptions

    @GET("/products")
    void getProductList(Callback<ProductListDTO> callback);

    /**
     * The verification request goes as the body, and the answer is the verified purchase.
     */
    @POST("/subscriptions/verify")
    void verifySubscription(@Body VerifySubscriptionRequestDTO request, Callback<SubscriptionPurchaseDTO> callback);

    /**
     * A DELETE with no body and no parameters.
     */
    @DELETE("/subscriptions/dkt")
    void cancelSubscriptionForDkt(Callback<SubscriptionCancelResponse> callback);

    /**
     * Sends the coupon code as the only form field.
     */
    @FormUrlEncoded
    @POST("/coupons/redeem")
    void redeemCoupon(@Field("code") String code, Callback<RedeemCouponRestResponse> callback);
}
