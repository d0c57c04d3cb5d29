/*
 * A single eager instance wraps a HashSet, and every method is synchronized on that instance, so
 * threads that add, check and remove keys share one consistent set. Duplicates collapse: adding a
 * key twice leaves one entry, which a single remove clears.
 */
package com.ixlerio.customview.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of the keys of requests that still wait for their reply.
 */
public class StaticContent {

	private static final StaticContent sInstance = new StaticContent();

	private final Set<String> mKeys = new HashSet<String>();

	private StaticContent() {
	}

	public static StaticContent getInstance() {
		return sInstance;
	}

	/**
	 * @return true if the key was not pending yet
	 */
	public synchronized boolean add(String key) {
		return mKeys.add(key);
	}

	/**
	 * @return true if the key was pending
	 */
	public synchronized boolean remove(String key) {
		return mKeys.remove(key);
	}

	public synchronized boolean contains(String key) {
		return mKeys.contains(key);
	}

	public synchronized void clear() {
		mKeys.clear();
	}
}
