/*
 * Service error codes, each paired with an HTTP status. Several codes share one status, such as
 * three that map to 409, so the status alone cannot tell which code was raised.
 */
package com.pb.spectrum.query.jdbc.common;

/**
 * Service error codes.
 */
public enum ErrorCode 
{
	UNAUTHORIZED(401),
	
	DUPLICATE(409),
	CONFLICT(409),
	IN_PROGRESS(409),
	
	IN_USE(412),
	
	IS_READONLY(403),
	FORBIDDEN(403),
	
	NOT_FOUND(404),
	NO_TEMPLATE(404),
	
	INTERNAL_SERVER_ERROR(500),
	NOT_IMPLEMENTED(501); 
	
	private final int httpErrorCode;

	private ErrorCode(int httpErrorCode) {
		this.httpErrorCode = httpErrorCode;
	}

    /**
     * @return the httpErrorCode
     */
    public int getHttpErrorCode() {
        return this.httpErrorCode;
    }
}
