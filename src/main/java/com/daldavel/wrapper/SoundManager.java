package com.daldavel.wrapper;

import android.media.MediaPlayer;
import android.util.SparseArray;

/**
 * The engine's sounds, each a MediaPlayer under its id; the current background music and the
 * current effect are followed apart, so the music can be paused and resumed with the app.
 */
public class SoundManager {
	private static SoundManager soundManager = new SoundManager();

	public static final int STATE_PLAYING = 0;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_STOPPED = 2;

	private SparseArray<MediaPlayer> players = new SparseArray<MediaPlayer>();
	/**
	 * -1 means none for both; other values are keys of players.
	 */
	private int currentBGM = -1;
	private int currentEffect = -1;

	public static SoundManager getInstance() {
		return soundManager;
	}

	/** The id of the current background music (isBGM) or effect, -1 when there is none. */
	public int GetCurrentPlaying(boolean isBGM) {
		return isBGM ? currentBGM : currentEffect;
	}

	public int GetCurrentState(int id) {
		MediaPlayer player = players.get(id);
		if (player == null)
			return STATE_STOPPED;
		// A loaded player not playing counts as paused, including one that finished.
		return player.isPlaying() ? STATE_PLAYING : STATE_PAUSED;
	}

	public void StopCurrent(boolean isBGM) {
		int id = GetCurrentPlaying(isBGM);
		// With -1 or an id no longer loaded the lookup gives null, and only the current id is
		// cleared.
		MediaPlayer player = players.get(id);
		if (player != null) {
			player.stop();
			// A released player cannot be used again, so its entry is removed too.
			player.release();
			players.remove(id);
		}
		if (isBGM)
			currentBGM = -1;
		else
			currentEffect = -1;
	}

	public void SoundPause(int id) {
		MediaPlayer player = players.get(id);
		if (player != null && player.isPlaying())
			player.pause();
	}

	public void SoundResume(int id) {
		MediaPlayer player = players.get(id);
		if (player != null && !player.isPlaying())
			player.start();
	}
}
