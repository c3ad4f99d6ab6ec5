/*
 * A first-in, first-out queue on a chain of GDLinearNode: enqueueElement adds after last,
 * dequeueElement takes from first, and both ends become null together when it empties.
 */
package com.welrolio.android.utils;

public class GDListQueue<T> {
//attributes
	public GDLinearNode<T> first=null;
	public GDLinearNode<T> last=null;
	
//methods	
	public T dequeueElement() {
		
		T	result;
		if (this.isEmpty()){
			// A null result means either the queue is empty or null was stored as an element.
			return null;
		}else{
			result=first.element;
			if (first.next!=null){
				first = first.next;
			}else{
				first = null;
				last = null;
			}
		}
		return result;
		
	}

	public void enqueueElement(T elem) {
		GDLinearNode<T> newNode= new GDLinearNode<T>();
		newNode.element=elem;
		if (this.isEmpty()){
			first = newNode;
			last = newNode;
		}
		else{
			last.next=newNode;
			last = newNode;				
		}
	}

	public boolean isEmpty() {

		if (first==null && last==null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Counts by walking the whole chain, so three elements take three steps.
	 */
	public int getSize() {
		GDLinearNode<T> node= first;
		int size=0;
		
		while(node!=null){
			node=node.next;
			++size;
		}
		return size;
	
	}
}
