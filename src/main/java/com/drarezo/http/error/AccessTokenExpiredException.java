package com.drarezo.http.error;

/** The server refused the access token as expired: the user has to log in again. */
public class AccessTokenExpiredException extends McHttpException {

    /** The Result code of an expired access token. */
    public static final int CODE = 40001;

    public AccessTokenExpiredException(String message) {
        super(CODE, message);
    }
}
