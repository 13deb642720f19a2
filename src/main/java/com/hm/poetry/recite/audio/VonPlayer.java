/*
 * Holds one shared AudioTrack for 8000 Hz mono 16-bit streaming, plus a static playing flag that
 * callers set and read.
 */
package com.hm.poetry.recite.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VonPlayer
{
	private static VonPlayer pthis = null;
	private static boolean isPlaying = false;
	private AudioTrack player = null;

	private VonPlayer()
	{
		init();
	}
	public static VonPlayer getInstance()
	{
		if (pthis == null)
			pthis = new VonPlayer();

		return pthis;
	}
	private void init()
	{
		player = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				AudioParams.TRACK_BUFFER_SIZE, AudioTrack.MODE_STREAM);
	}
	public AudioTrack getPlayer()
	{
		return player;
	}
	/**
	 * After release, getPlayer returns null, and getInstance does not build a new track because
	 * the instance remains.
	 */
	public void release()
	{
		player.release();
		player = null;
	}
	public static void setIsPlaying(boolean b)
	{
		isPlaying = b;
	}
	public static boolean getIsPlaying()
	{
		return isPlaying;
	}
}
