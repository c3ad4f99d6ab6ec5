/*
 * Singly linked node holding one element and the node after it.
 */
package com.welrolio.android.utils;

public class GDLinearNode<T> {
	public GDLinearNode<T>	next=null;
	public T	element=null;
}
