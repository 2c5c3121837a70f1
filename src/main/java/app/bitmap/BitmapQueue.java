package app.bitmap;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread-safe queue of bitmaps that also remembers the most recently added one.
 */
public final class BitmapQueue {
	
	/**
	 * Holds every enqueued bitmap in insertion order; safe for concurrent add and remove.
	 */
	public final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
	public Bitmap current;

	/** Get the most recently inserted Bitmap */
	public final Bitmap getCurrent() {
		return current;
	}
	
	/**
	 * Insert a Bitmap into the Queue
	 * @param entry Bitmap to insert
	 */
	public final void enqueue(Bitmap entry) {
		Intrinsics.checkNotNull(entry, "bitmap");
		// current is set even when nothing dequeues, so it can outlive the queue's contents.
		current = entry;
		pending.add(entry);
	}
	
	/** Pop out the front of the Bitmap Queue, or null if it is empty */
	public final Bitmap dequeue() {
		// poll takes the head or returns null in one step, so another thread cannot empty the queue
		// in between.
		return (Bitmap)pending.poll();
	}
	
	public final int size() {
		return pending.size();
	}
}
