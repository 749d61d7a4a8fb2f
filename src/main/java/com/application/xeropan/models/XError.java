package com.application.xeropan.models;

import java.io.Serializable;

/**
 * One error of a server response: a code and a message.
 */
public class XError implements Serializable {

    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
