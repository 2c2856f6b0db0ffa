/*
 * IOException that carries an integer error code, so key-agreement failures pass through I/O catch
 * blocks with their code intact.
 */
package com.branoro.msmartsdk.access.security.secsmarts.exception;

import java.io.IOException;

public class SstException extends IOException {

	private static final long serialVersionUID = 1L;

	private int mErrCode;

	public SstException(int errcode) {
		mErrCode = errcode;
	}
	
	public int getErrCode() {
		return mErrCode;
	}
}
