/*
 * Keeps at most one MediaPlayer in sPlayer. play stops and releases the previous player before
 * preparing the new one. Both methods lock on the class, so a play on one thread and a stop on
 * another never touch the player at the same time.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ixlerio.ihome.util.LogUtil;

/**
 * Plays one sound at a time: alarm sounds and the ringtone preview. Starting a sound stops the
 * one before. Both methods are called from the main thread and from worker threads.
 */
public class MediaPlayerTool {

	private static MediaPlayer sPlayer;

	public static synchronized void play(Context context, Uri uri) {
		stop();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(context, uri);
			// prepare is synchronous, so the calling thread waits here until the source is ready.
			player.prepare();
			player.start();
			// Stored only after start succeeds; on failure sPlayer stays null, as stop() left it.
			sPlayer = player;
		} catch (Exception e) {
			// A sound that cannot be opened is skipped.
			LogUtil.logWarn("MediaPlayerTool can not play " + uri + ": " + e);
			player.release();
		}
	}

	public static synchronized void stop() {
		if (sPlayer != null) {
			try {
				// stop can throw IllegalStateException in some player states; release still runs
				// after it.
				sPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			sPlayer.release();
			sPlayer = null;
		}
	}
}
