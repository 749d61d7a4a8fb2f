/*
 * Wraps ClassRoomRESTWebService in an app-wide bean; each public method forwards its arguments
 * unchanged to the Retrofit proxy, which sends the request and later calls the callback. init()
 * runs once after injection. It builds the proxy with Gson, an OkHttp client with 60-second
 * timeouts and the application's log level. The restService flag chooses the base URL, and because
 * the instance is shared, switching the flag affects every later request, including requests from
 * other screens.
 */
package com.application.xeropan.classroom.net;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.model.StudentSettings;
import com.application.xeropan.net.DateDeserializer;
import com.google.gson.GsonBuilder;

import app.okhttp.retrofit.OkHttpRetrofitClient;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The app's access to the classroom backend, shared app-wide. Classroom members use the classroom
 * API at the backend address; after setRestService(true) (Nexus members) the calls go to the Nexus
 * partner's API, served under NEXUS_PATH of the same address.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ClassRoomWebServerService {

    /**
     * Package-private so the chat service can add the same suffix to its base URL.
     */
    static final String NEXUS_PATH = "/nexus";

    /**
     * Set before init() runs, because init reads its log level.
     */
    @App
    XeropanApplication app;

    /**
     * False until setRestService(true) is called, so the classroom address is the default.
     */
    private boolean restService;

    /**
     * Null until init() has run, and every forwarding method calls through it.
     */
    private ClassRoomRESTWebService service;

    /**
     * Takes effect from the next call on.
     */
    public void setRestService(boolean restService) {
        this.restService = restService;
    }

    public void getStudentById(int externalId, String token, Callback<Student> callback) {
        service.getStudentById(externalId, token, callback);
    }

    public void getClassRooms(int externalId, Callback<List<ClassRoomDTO>> callback) {
        service.getClassRooms(externalId, callback);
    }

    /**
     * The id is a long here, matching the interface, while the other student calls take an int.
     */
    public void getClassById(long externalId, String classId, Callback<ClassRoomDTO> callback) {
        service.getClassById(externalId, classId, callback);
    }

    public void leaveClassByStudent(int externalId, String classId, String token, Callback<Student> callback) {
        service.leaveClassByStudent(externalId, classId, token, callback);
    }

    public void getStudentSettings(int externalId, String classId, String token, Callback<StudentSettings> callback) {
        service.getStudentSettings(externalId, classId, token, callback);
    }

    /**
     * settings is sent whole, so both flags must hold the values wanted after the update.
     */
    public void updateStudentSettings(int externalId, String classId, StudentSettings settings, String token,
                                      Callback<StudentSettings> callback) {
        service.updateStudentSettings(externalId, classId, settings, token, callback);
    }

    public void updateInterests(int externalId, List<String> interests, String token, Callback<Student> callback) {
        service.updateInterests(externalId, interests, token, callback);
    }

    public void getOpenAssignments(int externalId, Callback<AssignmentResponse> callback) {
        service.getOpenAssignments(externalId, callback);
    }

    public void getClassByCode(String code, Callback<ClassRoomDTO> callback) {
        service.getClassByCode(code, callback);
    }

    /**
     * The two join methods take the same arguments and differ only in the route they post to.
     */
    public void joinToClassWithInvitationToken(String code, Student student, Callback<Student> callback) {
        service.joinToClassWithInvitationToken(code, student, callback);
    }

    public void joinToClassWithoutInvitationToken(String code, Student student, Callback<Student> callback) {
        service.joinToClassWithoutInvitationToken(code, student, callback);
    }

    public void getAssignmentByDktId(String dktAssignmentId, Callback<AssignmentDTO> callback) {
        service.getAssignmentByDktId(dktAssignmentId, callback);
    }

    /**
     * The endpoint is read on every request, so setRestService needs no rebuild.
     */
    @AfterInject
    void init() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Makes Date fields in classroom and assignment JSON parse through DateDeserializer
        // instead of Gson's default date handling.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

        // Allows up to 60 seconds for each of connecting, reading and writing; a request that
        // takes longer fails through the callback's failure method.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        // Example: with restService false the route
                        // /integration/client/classes/code/{code} resolves under
                        // WEB_ENDPOINT_ADDRESS; with true it resolves under WEB_ENDPOINT_ADDRESS +
                        // /nexus.
                        return restService ? XeropanApplication.WEB_ENDPOINT_ADDRESS + NEXUS_PATH : XeropanApplication.WEB_ENDPOINT_ADDRESS;
                    }

                    @Override
                    public String getName() {
                        // The name only labels the endpoint and plays no part in building the URL.
                        return restService ? "nexus" : "classroom";
                    }
                })
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .setClient(new OkHttpRetrofitClient(okHttpClient))
                .setLogLevel(app.getLogLevel())
                .build();
        // Retrofit builds a proxy that turns each annotated interface method into an HTTP request.
        service = restAdapter.create(ClassRoomRESTWebService.class);
    }
}
