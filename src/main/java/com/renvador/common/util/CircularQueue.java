/*
 * Backs the queue with a ConcurrentLinkedDeque, whose weakly consistent iterator tolerates
 * concurrent changes. The count is kept in an AtomicInteger rather than taken from the deque's
 * linear-time size().
 */
package com.renvador.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固定容量的循环队列，满时丢弃最旧的元素。一个线程入队时另一个线程可以遍历。
 */
public class CircularQueue<T> implements Iterable<T> {
	private final int capacity_;
	private final ConcurrentLinkedDeque<T> items_ = new ConcurrentLinkedDeque<T>();
	private final AtomicInteger size_ = new AtomicInteger(0);

	public CircularQueue(int capacity) {
		capacity_ = capacity;
	}

	public void enqueue(T item) {
		items_.addLast(item);
		// When the count passes capacity, the oldest item is dropped; with capacity 2, enqueuing
		// a, b, c leaves b, c.
		if (size_.incrementAndGet() > capacity_ && items_.pollFirst() != null) {
			size_.decrementAndGet();
		}
	}

	public T dequeue() {
		T item = items_.pollFirst();
		if (item == null) {
			throw new NoSuchElementException("队列为空");
		}
		size_.decrementAndGet();
		return item;
	}

	public boolean isEmpty() {
		return items_.isEmpty();
	}

	public Iterator<T> iterator() {
		return items_.iterator();
	}
}
