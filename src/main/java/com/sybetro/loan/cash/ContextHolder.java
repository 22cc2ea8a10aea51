/*
 * Holds one Android Context, set only through the package-private constructor.
 */
package com.sybetro.loan.cash;

import android.content.Context;

public class ContextHolder {
	Context context;
	ContextHolder(Context context){
		this.context = context;
	}
}
