package com.hm.poetry.recite.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Settings shared by the AudioTracks of AudioMgr and VonPlayer: 8 kHz, mono, 16-bit.
 */
public class AudioParams
{
	public static final int TRACK_BUFFER_SIZE = AudioTrack.getMinBufferSize(8000,
			AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
}
