/*
 * Event telling whether a daily lesson closed successfully, mapped from an integer status. It also
 * carries a request code that stays 0 unless it is passed in or set.
 */
package com.application.xeropan.core.event;

public class DailyLessonCloseEvent {
    public int getRequestCode() {
        return requestCode;
    }

    private int requestCode;

    public ResultCode getResultCode() {
        return resultCode;
    }

    private ResultCode resultCode;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public DailyLessonCloseEvent(int code) {
        initResultCode(code);
    }

    public DailyLessonCloseEvent(int code, int requestCode) {
        initResultCode(code);
        this.requestCode = requestCode;
    }

    /**
     * Only 200 maps to SUCCESS. 0 and every other value, for example 404, become NOT_SUCCESS.
     */
    private void initResultCode(int code) {
        switch (code) {
            case 200:
                resultCode = ResultCode.SUCCESS;
                break;
            case 0:
            default:
                resultCode = ResultCode.NOT_SUCCESS;
                break;
        }
    }

    public enum ResultCode{
        SUCCESS,
        NOT_SUCCESS
    }
}
