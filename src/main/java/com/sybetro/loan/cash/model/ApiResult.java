/*
 * Gson-filled reply holding retCode and retMessage; fields missing from the JSON stay null.
 */
package com.sybetro.loan.cash.model;

public class ApiResult {
	private String retCode;
	private String retMessage;
	
	
	public String getRetCode() {
		return retCode;
	}
	public String getRetMessage() {
		return retMessage;
	}
}
