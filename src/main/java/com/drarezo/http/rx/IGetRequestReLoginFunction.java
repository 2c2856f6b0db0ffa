package com.drarezo.http.rx;

/** Hands out the function that logs in again when a request finds its token expired. */
public interface IGetRequestReLoginFunction {
    AbsRequestReLoginFunction getRequestReLoginFunction();
}
