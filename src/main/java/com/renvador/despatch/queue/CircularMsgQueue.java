/*
 * Ring buffer of DespatchMsg. enqueue stamps each message with its slot index as sequence number,
 * and getElement finds it again by that number. dequeue only moves head, so the message stays in
 * its slot for a resend until enqueue overwrites it.
 */
package com.renvador.despatch.queue;

import com.renvador.despatch.DespatchMsg;

import java.util.NoSuchElementException;

/**
 * 环形消息队列: head 为最后出列的槽位, tail 为最后入列的槽位, head == tail 时为空。
 * 入列的消息以槽位号作为序列号, 响应按序列号找回槽位; 出列的消息留在槽位中, 直到被覆盖, 以便重发。
 */
public class CircularMsgQueue {

	private final DespatchMsg[] slots_;
	private int head_ = 0;
	private int tail_ = 0;

	public CircularMsgQueue(int capacity) {
		slots_ = new DespatchMsg[capacity];
	}

	/**
	 * 队列满时丢弃最旧的消息
	 */
	public synchronized void enqueue(DespatchMsg msg) {
		tail_ = (tail_ + 1) % slots_.length;
		// Catching up with head means the ring is full, so the oldest message is dropped. With
		// capacity 4, head 0 and tail 3, the next enqueue sets tail to 0 and head to 1. At most
		// capacity-1 messages are queued.
		if (tail_ == head_) {
			head_ = (head_ + 1) % slots_.length;
		}
		msg.setMsgSN(tail_);
		slots_[tail_] = msg;
	}

	public synchronized DespatchMsg dequeue() {
		if (head_ == tail_) {
			throw new NoSuchElementException("队列为空");
		}
		head_ = (head_ + 1) % slots_.length;
		return slots_[head_];
	}

	/**
	 * 撤销最后一次出列
	 */
	public synchronized void cancelDequeue() {
		// Steps head back one slot, so the message just returned by dequeue is handed out again.
		head_ = (head_ - 1 + slots_.length) % slots_.length;
	}

	public synchronized int getHead() {
		return head_;
	}

	public synchronized int size() {
		return (tail_ - head_ + slots_.length) % slots_.length;
	}

	public synchronized DespatchMsg getElement(int slot) {
		return slots_[slot];
	}

	public synchronized boolean isEmpty() {
		return head_ == tail_;
	}
}
