/*
 * ArrayList whose add skips an element equal to the current last one, e.g. a, a, b stores a, b.
 */
package com.sybetro.loan.cash;

import java.util.ArrayList;

public class DedupList<E> extends ArrayList<E> {
	@Override
	public boolean add(E e) {
		if (size() > 0 && get(size() - 1).equals(e))
			return true;
		return super.add(e);
	}
}
