/*
 * Holds the XError values from a server reply and answers questions about them: it joins their
 * messages, checks whether given codes occur, and checks whether any code falls in the general
 * (200–399), auth (400–599) or payment (600–799) band.
 */
package com.application.xeropan.net;

import com.application.xeropan.models.XError;

import java.util.Arrays;
import java.util.List;

public class XErrorContainer {
    List<XError> xErrors;

    /**
     * Arrays.asList gives a fixed-size list backed by the argument array, and passing no arguments
     * yields an empty list.
     */
    public XErrorContainer(XError... xErrors) {
        this.xErrors = Arrays.asList(xErrors);
    }

    public XErrorContainer(List<XError> xErrors) {
        this.xErrors = xErrors;
    }

    /**
     * Each message is followed by a newline, so the result ends with one, and an empty list gives
     * an empty string.
     */
    public String getErrorsMessage() {
        StringBuilder builder = new StringBuilder();
        for (XError xError : xErrors) {
            builder.append(xError.getMessage());
            builder.append("\n");
        }
        return builder.toString();
    }

    public boolean isContain(int errorCode){
        for (XError xError : xErrors) {
            if(xError.getCode() == errorCode){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any one of the codes is present. A call with a single int resolves to the
     * fixed-arity overload, and a call with no codes returns false.
     */
    public boolean isContain(int... errorCode){
        for (int code : errorCode) {
            if(isContain(code)){
                return true;
            }
        }
        return false;
    }

    /**
     * A null list counts as no errors. The bounds are half-open, so code 400 counts as an auth
     * error, not a general one.
     */
    public boolean isContainsGeneralErrors(){
        if(xErrors == null){
            return false;
        }

        for (XError xError : xErrors) {
            if(200 <= xError.getCode() && xError.getCode() < 400){
                return true;
            }
        }
        return false;
    }

    public boolean isContainsAuthErrors(){
        if(xErrors == null){
            return false;
        }

        for (XError xError : xErrors) {
            if(400 <= xError.getCode() && xError.getCode() < 600){
                return true;
            }
        }
        return false;
    }

    public boolean isContainsPaymentErrors(){
        if(xErrors == null){
            return false;
        }

        for (XError xError : xErrors) {
            if(600 <= xError.getCode() && xError.getCode() < 800){
                return true;
            }
        }
        return false;
    }
}
