/*
 * Wraps each backend call the app makes in a one-line method that passes its arguments and the
 * caller's Retrofit callback on to a RESTWebService proxy. init builds that proxy once, after
 * injection, from three parts: a Gson converter with a fixed date pattern, an OkHttp client with
 * 60-second timeouts, and an interceptor that stamps every request with token, locale, device and
 * platform headers read from the application object. Every public method dereferences the service
 * field, so init must have run first. The calls return nothing, and results come back only through
 * the callback.
 */
package com.application.xeropan.net;

import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.model.SendChatMessageDTO;
import com.application.xeropan.android.XeropanApplication;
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
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.models.responses.SubscriptionCancelResponse;
import com.application.xeropan.modules.DeviceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.okhttp.retrofit.OkHttpRetrofitClient;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.mime.TypedFile;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The app's access to its main backend. One instance is shared app-wide; init() builds the REST
 * service once. Each call hands the caller's callback to RESTWebService, so success and failure
 * reach the caller as Retrofit delivers them.
 */
@EBean(scope = EBean.Scope.Singleton)
public class WebServerService {

    /**
     * Injected application object; the interceptor in init reads the access token, locale,
     * settings, time zone, platform and power-save state from it on every request.
     */
    @App
    XeropanApplication app;

    /**
     * Injected helper whose device name goes into the Device-Name header of each request.
     */
    @Bean
    DeviceManager deviceManager;

    /**
     * Retrofit proxy built by init; it stays null until then, so any wrapper called earlier would
     * throw a NullPointerException.
     */
    private RESTWebService service;

    /**
     * changeAccount, invitationCode and recommendedLevel are object types and may be passed as
     * null, while the boolean flags always carry a value.
     */
    public void login(String provider, String token, String deviceToken, String androidId, String deviceName, String locale,
                      boolean tutorialSuccess, boolean optionInSystem, boolean optionInMarketing, Boolean changeAccount,
                      String invitationCode, Integer recommendedLevel, boolean playTrialConsumed, Callback<UserDTO> callback) {
        service.login(provider, token, deviceToken, androidId, deviceName, locale, tutorialSuccess, optionInSystem,
                optionInMarketing, changeAccount, invitationCode, recommendedLevel, playTrialConsumed, callback);
    }

    /**
     * Unlike login it takes no provider or provider token, only device identifiers and the
     * onboarding choices: goal, level and learned language.
     */
    public void loginTutorial(String androidId, String deviceToken, String deviceName, String locale, int goal, int level,
                              boolean optionInSystem, boolean optionInMarketing, String invitationCode, Integer recommendedLevel,
                              String learnedLanguageCode, boolean playTrialConsumed, Callback<UserDTO> callback) {
        service.loginTutorial(androidId, deviceToken, deviceName, locale, goal, level, optionInSystem, optionInMarketing,
                invitationCode, recommendedLevel, learnedLanguageCode, playTrialConsumed, callback);
    }

    public void idpAuthentication(String idpToken, String locale, String deviceToken, String deviceName, Callback<UserDTO> callback) {
        service.idpAuthentication(idpToken, locale, deviceToken, deviceName, callback);
    }

    public void registerDevice(String deviceToken, String oldDeviceToken, String deviceName, Callback<UserDTO> callback) {
        service.registerDevice(deviceToken, oldDeviceToken, deviceName, callback);
    }

    public void sendUserAction(UserActionType type, long value, Callback<UserDTO> callback) {
        service.sendUserAction(type, value, callback);
    }

    /**
     * The profile in the user's current learned language.
     */
    public void getProfileWithScopes(String scopes, Callback<ProfileDTO> callback) {
        // null fills the languageCode slot, so this overload and the next one send the same call
        // and differ only in that argument.
        service.getProfileWithScopes(scopes, null, callback);
    }

    /**
     * The profile as it is for the given learned language.
     */
    public void getProfileWithScopes(String scopes, String languageCode, Callback<ProfileDTO> callback) {
        service.getProfileWithScopes(scopes, languageCode, callback);
    }

    public void getProfileForFriendInvitation(String scopes, String invitationCode, Callback<ProfileDTO> callback) {
        // The service receives the invitation code first and the scopes second, the reverse of
        // this method's parameter order; keep that swap when editing either side.
        service.getProfileForFriendInvitation(invitationCode, scopes, callback);
    }

    public void getProfileBySubscriptionOrderId(String orderId, Callback<ProfileDTO> callback) {
        service.getProfileBySubscriptionOrderId(orderId, callback);
    }

    public void getFriendProfile(int userId, Callback<ProfileDTO> callback) {
        service.getFriendProfile(userId, callback);
    }

    public void searchFriends(String name, Callback<ContactsDTO> callback) {
        service.searchFriends(name, callback);
    }

    public void followFriend(int userId, boolean follow, Callback<ContactDTO> callback) {
        service.followFriend(userId, follow, callback);
    }

    public void updateProfile(String appLocale, int goal, int level, Integer recommendedLevel, String learnedLanguageCode,
                              Callback<ProfileDTO> callback) {
        service.updateProfile(appLocale, goal, level, recommendedLevel, learnedLanguageCode, callback);
    }

    public void updateUserName(NameRequest nameRequest, Callback<ProfileDTO> callback) {
        service.updateUserName(nameRequest, callback);
    }

    public void updateProfileImage(TypedFile image, Callback<ProfileDTO> callback) {
        service.updateProfileImage(image, callback);
    }

    public void updateEmail(String email, Callback<ProfileDTO> callback) {
        service.updateEmail(email, callback);
    }

    public void updateEmailForSubscription(EmailRequest emailRequest, Callback<ProfileDTO> callback) {
        service.updateEmailForSubscription(emailRequest, callback);
    }

    public void updateLanguage(String languageCode, String learnedLanguageCode, Callback<ProfileDTO> callback) {
        service.updateLanguage(languageCode, learnedLanguageCode, callback);
    }

    public void updateTutorialComplete(Callback<ProfileDTO> callback) {
        // Always sends true, so this class offers no way to mark the tutorial as incomplete.
        service.updateTutorialComplete(true, callback);
    }

    public void deleteProfile(Callback<DeleteProfileResponseDTO> callback) {
        service.deleteProfile(callback);
    }

    public void getSettings(Callback<OptionsDTO> callback) {
        service.getSettings(callback);
    }

    public void setOption(HashMap<String, HashMap<String, String>> options, Callback<OptionsDTO> callback) {
        service.setOption(options, callback);
    }

    public void getPushNotificationSettings(Callback<LearningReminderSettings> callback) {
        service.getPushNotificationSettings(callback);
    }

    public void setPushNotificationSettings(LearningReminderSettings settings, Callback<LearningReminderSettings> callback) {
        service.setPushNotificationSettings(settings, callback);
    }

    /**
     * The user's pending in-app notifications.
     */
    public void getNotification(Callback<NotificationDTO> callback) {
        service.getNotification(callback);
    }

    /**
     * Same service method name as the no-argument overload above, but it asks for one notification
     * by its id.
     */
    public void getNotification(int id, Callback<NotificationDTO> callback) {
        service.getNotification(id, callback);
    }

    /**
     * Every notification of the user, for the profile's list.
     */
    public void getInAppNotifications(Callback<InAppNotificationsWrapperDTO> callback) {
        service.getInAppNotifications(callback);
    }

    public void getThematicsByLevel(String locale, int level, Callback<IslandDTO> callback) {
        // level is passed before locale here, the reverse of this method's parameters.
        service.getThematicsByLevel(level, locale, callback);
    }

    public void getThematic(int id, Callback<ThematicDTO> callback) {
        service.getThematic(id, callback);
    }

    /**
     * The backend answer is read as a plain Boolean rather than a DTO.
     */
    public void openIsland(OpenIslandDTO openIslandDTO, Callback<Boolean> callback) {
        service.openIsland(openIslandDTO, callback);
    }

    public void getMap(String locale, Callback<MapDTO> callback) {
        service.getMap(locale, callback);
    }

    public void getIslandProgressionList(Callback<List<IslandProgressionDTO>> callback) {
        service.getIslandProgressionList(callback);
    }

    public void getWeeklyLessons(int page, Callback<DailyLessonsDTO> callback) {
        service.getWeeklyLessons(page, callback);
    }

    public void getGrammars(Callback<List<GrammarsDTO>> callback) {
        service.getGrammars(callback);
    }

    public void getCatalogueLessons(Callback<DailyLessonsDTO> callback) {
        service.getCatalogueLessons(callback);
    }

    public void getLesson(int lessonId, Callback<LessonDTO> callback) {
        service.getLesson(lessonId, callback);
    }

    public void evaluateLesson(int lessonId, LessonResult result, Callback<LessonResultResponse> callback) {
        service.evaluateLesson(lessonId, result, callback);
    }

    public void getLessonInfo(int lessonId, Callback<LessonInfoDTO> callback) {
        service.getLessonInfo(lessonId, callback);
    }

    public void getLevelUpTest(int islandId, Callback<LessonDTO> callback) {
        service.getLevelUpTest(islandId, callback);
    }

    public void getPlacementTest(String languageCode, Callback<LessonDTO> callback) {
        service.getPlacementTest(languageCode, callback);
    }

    public void getExpressionTest(String expressionType, String expressionGroup, Callback<LessonDTO> callback) {
        service.getExpressionTest(expressionType, expressionGroup, callback);
    }

    public void getExpressions(String expressionType, String expressionGroup, Integer categoryId, Callback<ExpressionCategoryDTO> callback) {
        service.getExpressions(expressionType, expressionGroup, categoryId, callback);
    }

    public void getExpressionTestByCategory(String expressionType, String expressionGroup, int categoryId, Callback<LessonDTO> callback) {
        // categoryId moves to the front when passed on, ahead of the expression type and group.
        service.getExpressionTestByCategory(categoryId, expressionType, expressionGroup, callback);
    }

    public void getLeagueForClassroom(String classCode, Callback<LeagueDTO> callback) {
        service.getLeagueForClassroom(classCode, callback);
    }

    public void getChatBotThreads(int level, Callback<List<ChatThreadDTO>> callback) {
        service.getChatBotThreads(level, callback);
    }

    public void getChatBotMessages(int chatBotId, Callback<List<ChatMessageDTO>> callback) {
        service.getChatBotMessages(chatBotId, callback);
    }

    public void sendChatBotMessage(int chatBotId, ChatMessageForm form, Callback<SendChatMessageDTO> callback) {
        service.sendChatBotMessage(chatBotId, form, callback);
    }

    public void restartChatBot(int chatBotId, Callback<List<ChatMessageDTO>> callback) {
        service.restartChatBot(chatBotId, callback);
    }

    public void getProductList(Callback<ProductListDTO> callback) {
        service.getProductList(callback);
    }

    public void verifySubscription(VerifySubscriptionRequestDTO request, Callback<SubscriptionPurchaseDTO> callback) {
        service.verifySubscription(request, callback);
    }

    public void cancelSubscriptionForDkt(Callback<SubscriptionCancelResponse> callback) {
        service.cancelSubscriptionForDkt(callback);
    }

    public void redeemCoupon(String code, Callback<RedeemCouponRestResponse> callback) {
        service.redeemCoupon(code, callback);
    }

    /**
     * Runs after injection, so app and deviceManager are set. The headers are read at request
     * time, so a token stored after login is sent from the next request on.
     */
    @AfterInject
    void init() {
        // Date fields go through the adapter registered for Date.class, and setDateFormat supplies
        // the pattern for Date values that Gson formats on its own.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gsonBuilder.create();

        // Connect, read and write each get their own 60-second limit. If, for example, the server
        // pauses for more than 60 seconds between bytes, Retrofit reports the timeout to the
        // callback's failure method.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // The endpoint comes from a constant on the application class, and the log level is read
        // from the application once, when the adapter is built.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(XeropanApplication.WEB_ENDPOINT_ADDRESS)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkHttpRetrofitClient(okHttpClient))
                .setLogLevel(app.getLogLevel())
                .setRequestInterceptor(request -> {
                    request.addHeader("Access-Token", app.getAccessToken());
                    request.addHeader("Accept-Language", app.getCurrentLocale());
                    // The version sent is this string literal; nothing else in this class sets or
                    // changes it.
                    request.addHeader("App-Version", "4.0.78");
                    // The FCM token is read from the application's settings at request time, so a
                    // token refreshed later goes out with the next call.
                    request.addHeader("Device-Token", app.getSettings().getFcmToken());
                    request.addHeader("Device-Name", deviceManager.getDeviceName());
                    request.addHeader("Time-Zone", app.getTimeZone());
                    request.addHeader("platform", app.getPlatform());
                    // String.valueOf turns the flag into the text "true" or "false".
                    request.addHeader("Is-Power-Safe-Mode", String.valueOf(app.isPowerSafeMode()));
                })
                .build();
        // create returns a proxy that implements RESTWebService. Each interface method becomes an
        // HTTP call carried out by the adapter configured above.
        service = restAdapter.create(RESTWebService.class);
    }
}
