/*
 * A Retrofit interface for the classroom backend's student and class routes; each method is
 * asynchronous and returns its result through the Callback. Path values fill the braces in each
 * route, and @Body objects are serialized by the adapter's converter. The routes are relative, so
 * the same interface serves both the classroom address and the Nexus address chosen by the
 * endpoint.
 */
package com.application.xeropan.classroom.net;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.model.StudentSettings;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * The classroom backend's API. Calls that act as a student send that student's token in the
 * Access-Token header.
 */
public interface ClassRoomRESTWebService {

    @GET("/integration/client/students/{externalId}/me")
    void getStudentById(@Path("externalId") int externalId, @Header("Access-Token") String token, Callback<Student> callback);

    /**
     * Sends no Access-Token header, unlike the student-scoped calls that take a token.
     */
    @GET("/integration/client/students/{externalId}/classes")
    void getClassRooms(@Path("externalId") int externalId, Callback<List<ClassRoomDTO>> callback);

    /**
     * externalId is a long on this route, while the other student routes take an int.
     */
    @GET("/integration/client/students/{externalId}/classes/{classId}")
    void getClassById(@Path("externalId") long externalId, @Path("classId") String classId, Callback<ClassRoomDTO> callback);

    /**
     * A DELETE on the class membership route; the response body is parsed as a Student.
     */
    @DELETE("/integration/client/students/{externalId}/classes/{classId}")
    void leaveClassByStudent(@Path("externalId") int externalId, @Path("classId") String classId,
                             @Header("Access-Token") String token, Callback<Student> callback);

    @GET("/integration/client/students/{externalId}/classes/{classId}/settings")
    void getStudentSettings(@Path("externalId") int externalId, @Path("classId") String classId,
                            @Header("Access-Token") String token, Callback<StudentSettings> callback);

    /**
     * The whole settings object is sent as the body, so a caller changing one flag must also pass
     * the current value of the other.
     */
    @PUT("/integration/client/students/{externalId}/classes/{classId}/settings")
    void updateStudentSettings(@Path("externalId") int externalId, @Path("classId") String classId,
                               @Body StudentSettings settings, @Header("Access-Token") String token,
                               Callback<StudentSettings> callback);

    /**
     * The body is a JSON array of the interest strings.
     */
    @PUT("/integration/client/students/{externalId}/interests")
    void updateInterests(@Path("externalId") int externalId, @Body List<String> interests,
                         @Header("Access-Token") String token, Callback<Student> callback);

    @GET("/integration/client/students/{externalId}/assignments/open")
    void getOpenAssignments(@Path("externalId") int externalId, Callback<AssignmentResponse> callback);

    /**
     * Looks up a class by its code rather than by its id.
     */
    @GET("/integration/client/classes/code/{code}")
    void getClassByCode(@Path("code") String code, Callback<ClassRoomDTO> callback);

    /**
     * The student carries the invitation token.
     */
    @POST("/integration/client/classes/code/{code}/join/invitation")
    void joinToClassWithInvitationToken(@Path("code") String code, @Body Student student, Callback<Student> callback);

    /**
     * The same route as the invitation join, without the trailing /invitation segment.
     */
    @POST("/integration/client/classes/code/{code}/join")
    void joinToClassWithoutInvitationToken(@Path("code") String code, @Body Student student, Callback<Student> callback);

    /**
     * Uses the v2 route and looks the assignment up by dktAssignmentId instead of by class or
     * student.
     */
    @GET("/integration/client/v2/assignmentsByDktId/{dktAssignmentId}")
    void getAssignmentByDktId(@Path("dktAssignmentId") String dktAssignmentId, Callback<AssignmentDTO> callback);
}
