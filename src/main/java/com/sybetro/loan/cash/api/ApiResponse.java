/*
 * A server reply that adds a return mode and a search query to ApiResult.
 */
package com.sybetro.loan.cash.api;

import com.sybetro.loan.cash.model.ApiResult;

public class ApiResponse extends ApiResult {
	private String retMode;
	private String searchQuery;

	public String getRetMode() {
		return retMode;
	}
	public String getSearchQuery() {
		return searchQuery;
	}
}
