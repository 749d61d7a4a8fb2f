/*
 * Base response object: every subclass carries an id and a list of server errors and is
 * Serializable. The error list drives isValid, getErrorCode and getErrorMessage.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.RestartApplicationEvent;
import com.application.xeropan.models.XError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DTO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int id;

    /**
     * Starts empty, so isValid is true until errors are set. A null stored by setErrors is also
     * treated as "no errors" by isValid and getErrorCode.
     */
    private List<XError> errors = new ArrayList<>();

    /**
     * Reports only the first error's code; 0 means there are no errors.
     */
    public int getErrorCode(){
        if (errors != null && errors.size() > 0){
            return errors.get(0).getCode();
        }
        return 0;
    }

    /**
     * Joins messages with a trailing space, e.g. "A" and "B" give "A B ". Building the text also
     * fires one restart event per matching error, so calling it twice fires them twice.
     */
    public String getErrorMessage() {
        StringBuilder messageBuilder = new StringBuilder();

        for (XError error : errors) {
            // error code 622 requests an application restart
            if (error.getCode() == 622) {
                ServiceBus.triggerEvent(new RestartApplicationEvent(error.getMessage()));
            }
            messageBuilder.append(error.getMessage());
            messageBuilder.append(" ");
        }

        return messageBuilder.toString();
    }

    public List<XError> getErrors() {
        return errors;
    }

    public int getId() {
        return id;
    }

    public boolean isValid() {
        return errors == null || errors.size() == 0;
    }

    public void setErrors(List<XError> errors) {
        this.errors = errors;
    }

    public void setId(int id) {
        this.id = id;
    }
}
