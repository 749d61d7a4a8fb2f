/*
 * Stand-in for the codeyard chat SDK's ConnectionErrorType (the SDK is not served; names are the
 * ones its callers use).
 */
package com.codeyard.chat.core.api;

public enum ConnectionErrorType {
    SERVER_UNREACHABLE, MALFORMED_JSON, CONNECTION_TIMEOUT, SERVER_ERROR
}
