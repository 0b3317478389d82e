package com.pb.spectrum.query.jdbc.common;

/**
 * Carries an ErrorCode that maps to an HTTP status.
 */
public class QueryJdbcException extends Exception{
/** The error code. */
private ErrorCode errorCode;

/**
 * Instantiates a new exception with an error code and a message.
 * @param errorCode
 * @param message
 */
public QueryJdbcException(ErrorCode errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
}

/**
 * @param errorCode
 */
public QueryJdbcException(ErrorCode errorCode) {
    // Leaves the message null, so only the error code describes the failure.
    this.errorCode = errorCode;
}

/**
 * @return the errorCode
 */
public ErrorCode getErrorCode() {
    return this.errorCode;
}
}
