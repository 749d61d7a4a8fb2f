/*
 * Watches the code field and, on each non-empty trimmed change, matches the code against a regex
 * to tell a nexus code from a classroom code, reports that type, passes the result to the web
 * service and requests the class. Each answer is compared with the field's current text, so a
 * reply for an older code is dropped. A found class goes to the not-joinable callback when the
 * session's membership forbids joining, otherwise to the class callback.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassroomType;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.dkt.SessionManager;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;

import java.util.regex.Pattern;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A labelled input for a classroom code. Every change of the code looks the class up; only the
 * answer for the code currently in the input is reported.
 */
@EViewGroup(R.layout.view_code_input_with_label)
public class CodeInputWithLabelView extends LinearLayout {

    public interface OnClassroomTypeChangedListener {
        void onClassroomTypeChanged(ClassroomType classroomType);
    }

    @ViewById
    EditText codeInput;

    @Bean
    ClassRoomWebServerService classRoomWebServerService;
    @Bean
    SessionManager sessionManager;

    public CodeInputWithLabelView(Context context) {
        super(context);
    }

    public CodeInputWithLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param onClassNotJoinable called when the class is found but this user cannot join it
     * @param classRoomCallback  gets the found class, or the lookup error
     * @param onClassroomTypeChanged gets the type the code belongs to (a nexus code or a classroom
     *                           code) before each lookup
     */
    public void bind(SimpleSuccessCallback onClassNotJoinable, Callback<ClassRoomDTO> classRoomCallback,
                     OnClassroomTypeChangedListener onClassroomTypeChanged) {
        // Compiled once per bind from a string resource, ignoring case; matches() below needs the
        // whole trimmed code to fit, not just a part of it.
        Pattern nexusCodePattern = Pattern.compile(getResources().getString(R.string.nexus_code_regex), Pattern.CASE_INSENSITIVE);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field sends no request and no type change; a reply still in flight is
                // then dropped, because its code no longer equals the empty field.
                final String code = editable.toString().trim();
                if (code.isEmpty()) {
                    return;
                }
                boolean isNexusCode = nexusCodePattern.matcher(code).matches();
                onClassroomTypeChanged.onClassroomTypeChanged(isNexusCode ? ClassroomType.NEXUS : ClassroomType.CLASSROOM);
                // Set before the request so that getClassByCode runs with the setting for this
                // code's kind.
                classRoomWebServerService.setRestService(isNexusCode);
                classRoomWebServerService.getClassByCode(code, new Callback<ClassRoomDTO>() {
                    @Override
                    public void success(ClassRoomDTO classRoom, Response response) {
                        // Example: typing "AB" then "ABC" starts two requests; if the "AB" answer
                        // arrives while the field reads "ABC", the codes differ and it is ignored.
                        if (!code.equals(codeInput.getText().toString().trim())) {
                            return;
                        }
                        // A null class skips the join check and reaches classRoomCallback as a
                        // success with null; a class that cannot be joined calls only
                        // onClassNotJoinable.
                        if (classRoom != null && !classRoom.canJoinToClass(sessionManager.isDktMember())) {
                            onClassNotJoinable.success();
                        } else {
                            classRoomCallback.success(classRoom, response);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Errors follow the same rule: only the request for the code still in the
                        // field is reported.
                        if (code.equals(codeInput.getText().toString().trim())) {
                            classRoomCallback.failure(error);
                        }
                    }
                });
            }
        });
    }
}
