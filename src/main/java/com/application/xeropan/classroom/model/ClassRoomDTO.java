/*
 * Classroom record as Gson parses it from the classroom service, with nested Teacher and Settings
 * records. The getters return the parsed values, and getFullName and canJoinToClass derive results
 * from them.
 */
package com.application.xeropan.classroom.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * A classroom from the classroom service. Its ids are strings. Serializable, as it travels in
 * intent extras.
 */
public class ClassRoomDTO implements Serializable {

    /**
     * Contact details of the class's teacher; any field the response omits stays null.
     */
    public static class Teacher implements Serializable {

        @SerializedName("first_name")
        private String firstName;

        @SerializedName("last_name")
        private String lastName;

        private String email;

        @SerializedName("profile_image_url")
        private String profileImageUrl;

        public String getEmail() {
            return email;
        }

        /**
         * First and last name joined by a space; a missing part is left out.
         */
        public String getFullName() {
            // Worked cases: a first name only gives that name, a last name only gives the last
            // name, both give "first last", and neither gives an empty string, so the result is
            // never null.
            if (firstName == null) {
                return lastName != null ? lastName : "";
            }
            return lastName != null ? firstName + " " + lastName : firstName;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }
    }

    /**
     * Student visibility flags; a key absent from the response leaves its flag false.
     */
    public static class Settings implements Serializable {

        @SerializedName("student_can_see_leaderboard")
        private boolean studentCanSeeLeaderboard;

        @SerializedName("student_can_see_each_other_results")
        private boolean studentCanSeeEachOtherResults;

        public boolean isStudentCanSeeEachOtherResults() {
            return studentCanSeeEachOtherResults;
        }

        public boolean isStudentCanSeeLeaderboard() {
            return studentCanSeeLeaderboard;
        }
    }

    private String id;

    private String name;

    private String code;

    @SerializedName("chat_room_id")
    private String chatRoomId;

    @SerializedName("learned_language")
    private String learnedLanguage;

    /**
     * Null when the response has no teacher object, so callers of getTeacher need a check.
     */
    private Teacher teacher;

    private Settings settings;

    /**
     * A missing is_faculty key parses as false, which canJoinToClass treats as open to everyone.
     */
    @SerializedName("is_faculty")
    private boolean faculty;

    /**
     * Kept as the service sent it; only its presence matters here.
     */
    @SerializedName("class_dkt_info")
    private Map<String, Object> classDktInfo;

    /**
     * Faculty classes can only be joined by dkt members.
     */
    public boolean canJoinToClass(boolean isDktMember) {
        // For a non-faculty class this is true for anyone; for a faculty class it is true only
        // when isDktMember is true.
        return !faculty || isDktMember;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public Map<String, Object> getClassDktInfo() {
        return classDktInfo;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getLearnedLanguage() {
        return learnedLanguage;
    }

    public String getName() {
        return name;
    }

    public Settings getSettings() {
        return settings;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public boolean isFaculty() {
        return faculty;
    }
}
