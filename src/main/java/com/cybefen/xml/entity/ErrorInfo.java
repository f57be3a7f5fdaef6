/*
 * Holds a server error: the code is only written here, while the description is both written and
 * read.
 */
package com.cybefen.xml.entity;

/**
 * The error the server returns for a failed request.
 */
public class ErrorInfo {

	private int errorCode;
	private String errorDesc;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
}
