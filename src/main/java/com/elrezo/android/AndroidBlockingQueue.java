/*
 * A thread-safe FIFO queue: put appends and wakes one waiter, while take blocks until an element
 * exists.
 */
package com.elrezo.android;

import java.util.Vector;

public class AndroidBlockingQueue {
	protected Vector<Object> _queue;

	public AndroidBlockingQueue() {
		_queue = new Vector<Object>();
	}

	public synchronized void put(Object o) {
		_queue.addElement(o);
		notify();
	}

	public synchronized Object take() throws InterruptedException {
		// This is a loop, not an if, so a woken thread rechecks emptiness before removing index 0.
		while (isEmpty()) {
			wait();
		}
		Object o = _queue.elementAt(0);
		_queue.removeElementAt(0);
		return o;
	}

	public synchronized boolean isEmpty() {
		return _queue.isEmpty();
	}

	public synchronized int size() {
		return _queue.size();
	}
}
