package com.application.xeropan.utils;

import java.time.OffsetDateTime;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The instant of an RFC 3339 date-time such as 2020-05-01T10:00:00Z or
     * 2020-05-01T12:00:00+02:00, in milliseconds since the epoch.
     */
    public static long getEpochMillisFromRfc3339(String dateTime) {
        return OffsetDateTime.parse(dateTime).toInstant().toEpochMilli();
    }
}
