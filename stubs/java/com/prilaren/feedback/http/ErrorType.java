package com.prilaren.feedback.http;

/**
 * Stand-in for the feedback SDK's request error kinds.
 */
public enum ErrorType {
    RequestError,
    ResponseError,
    ResponseParseError
}
