/*
 * Plays encoded audio assets one at a time. playAudio opens an asset and starts a PlayThread,
 * which reads fixed-size encoded frames, decodes each into 160 PCM samples through Audio, and
 * streams them to an AudioTrack. A Timer adds 100 ms per tick to estimate elapsed time. The
 * singleton's file name, state, duration and elapsed time are written from the caller's thread,
 * the play thread and the Timer thread. pause and replay pass through to the thread and stop or
 * restart the timer.
 */
package com.hm.poetry.recite.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.hm.poetry.recite.jni.Audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AudioMgr
{
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_BUSY = -2;

	// 播放状态
	public static final int STATE_PLAYING = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_STOP = 2;
	public static final int STATE_PAUSE = 3;

	// 音频播放状态变化接口
	public interface OnPlayStateListener
	{
		void OnPlayState(int state);
		void OnPlayingTime(int timeMS);
	}

	private static AudioMgr pThis = null;
	private OnPlayStateListener mOnPlayStateListener = null;
	private PlayThread mPlayThread = null;
	private String mFileName = null; // 正在播放的文件名
	private int mTimeLongMS = 0; // 时长毫秒数
	private Timer timer = null;
	private TimerTask task = null;
	private int mPlayTimeMS = 0; // 当前播放时间毫秒数
	private int mPlayState = STATE_STOP;

	private AudioMgr()
	{
	}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static AudioMgr getInstance()
	{
		if (pThis == null)
			pThis = new AudioMgr();

		return pThis;
	}

	// 返回播放状态
	public int getPlayState()
	{
		return mPlayState;
	}

	// 获得时长毫秒数
	public int getTimeLongMS()
	{
		return mTimeLongMS;
	}

	// 获得当前时间毫秒数
	public int getPlayTimeMS()
	{
		return mPlayTimeMS;
	}

	public String getPlayingFileName()
	{
		return mFileName;
	}

	/**
	 * Only acts while a thread is running. Cancelling the timer freezes mPlayTimeMS, so replay
	 * resumes counting from that value.
	 */
	public void pause()
	{
		if (mPlayThread != null && mPlayThread.isRunning())
		{
			mPlayThread.pause();
			mPlayState = STATE_PAUSE;
			cacelChronometer();
		}
	}

	// 设置播放状态监听接口
	public void setOnPlayStateListener(OnPlayStateListener l)
	{
		this.mOnPlayStateListener = l;
	}

	// 播放assets下的audio文件
	public int playAudio(String fileName, Context c)
	{
		// Returns the estimated duration in ms, or STATUS_ERROR when the asset cannot be opened.
		int ret = STATUS_ERROR;
		if(mPlayThread != null && mPlayThread.isRunning()){
			// The old thread stops without its own STOP callback, so the stop is recorded and time
			// 0 and STOP are reported here instead.
			stopImmediately();
			cacelChronometer();
			mPlayState = STATE_STOP;
			mFileName = null;
			if (mOnPlayStateListener != null)
				mOnPlayStateListener.OnPlayingTime(0);
			if (mOnPlayStateListener != null)
				mOnPlayStateListener.OnPlayState(STATE_STOP);
		}
		try
		{
			InputStream is = c.getAssets().open(fileName);
			if (is != null)
			{
				mPlayState = STATE_PLAYING;
				mFileName = fileName;
				// available() is used as the asset's byte count for the duration estimate.
				int byteLong = is.available();
				mPlayThread = new PlayThread(is);
				mPlayThread.start();
				// Integer division truncates to whole 750-byte units: 15000 and 15700 bytes both
				// give 20 * 1000 = 20000 ms, and fewer than 750 bytes gives 0.
				mTimeLongMS = byteLong / 750 * 1000;
				mPlayTimeMS = 0;
				startChronometer();
				ret = mTimeLongMS;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Ends playback without the thread's own STOP callback or state reset, leaving both to the
	 * caller.
	 */
	public void stopImmediately()
	{
		if (mPlayThread != null)
			mPlayThread.stopPlay(true);
	}

	/**
	 * Ends playback so that the thread itself clears the state and reports STATE_STOP when it
	 * exits.
	 */
	public void stop()
	{
		if (mPlayThread != null)
			mPlayThread.stopPlay(false);
	}

	/**
	 * Restarts the timer from the current mPlayTimeMS rather than from zero.
	 */
	public void replay()
	{
		if (mPlayThread != null)
		{
			mPlayThread.replay();
			mPlayState = STATE_PLAYING;
			startChronometer();
		}
	}

	// 启动时间计时器
	public void startChronometer()
	{
		// Ticks run on the Timer's own thread, so OnPlayingTime is called off the caller's thread.
		timer = new Timer();
		task = new TimerTask()
		{
			@Override
			public void run()
			{
				// Time is added before it is reported, and the first tick runs at once, so ticks
				// report 100, 200 and so on. When the total reaches mTimeLongMS the timer cancels
				// itself and resets to 0, so a duration of 0 stops after the first tick.
				mPlayTimeMS += 100;
				if (mOnPlayStateListener != null)
					mOnPlayStateListener.OnPlayingTime(mPlayTimeMS);
				if (mPlayTimeMS >= mTimeLongMS)
				{
					cacelChronometer();
					mPlayTimeMS = 0;
				}
			}
		};
		timer.schedule(task, 0, 100);
	}

	// 取消时间计时器
	public void cacelChronometer()
	{
		// Can be called when no timer is running, since both fields are nulled after cancelling.
		if (task != null)
		{
			task.cancel();
			task = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Owns one AudioTrack and the asset stream for a single playback. Its flags are set from other
	 * threads and read by run.
	 */
	class PlayThread extends Thread
	{
		private AudioTrack m_player;
		private short[] m_pcmFrame = null;
		private byte[] m_decodedFrame = null;
		private boolean m_isrunning = false;
		private InputStream mIs = null;
		private boolean mIsPause = false;
		private boolean mIsStopImmediately = false;

		public PlayThread(InputStream is)
		{
			mIs = is;
			m_player = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					AudioParams.TRACK_BUFFER_SIZE, AudioTrack.MODE_STREAM);
			// A decoded frame holds 160 16-bit samples, and the encoded frame length comes from
			// Audio.encoded_size().
			m_pcmFrame = new short[160];
			m_decodedFrame = new byte[Audio.encoded_size()];
		}

		// 停止播放，isImmediately为true时不回调停止状态
		public void stopPlay(boolean isImmediately)
		{
			// Only clears the running flag. run notices it at its next loop check, after one more
			// read, and then does the cleanup.
			if (m_isrunning && m_player != null)
			{
				m_isrunning = false;
				mIsStopImmediately = isImmediately;
				// A paused run is waiting on this object, so it is woken up to see the cleared
				// flag and break out.
				if (mIsPause)
				{
					synchronized (this)
					{
						mIsPause = false;
						notifyAll();
					}
				}
			}
		}

		public void pause()
		{
			// Pausing the track silences output at once, while run only blocks at the next full
			// frame.
			if (m_isrunning && m_player != null
					&& m_player.getState() == AudioTrack.STATE_INITIALIZED)
			{
				mIsPause = true;
				m_player.pause();
			}
		}

		public void replay()
		{
			synchronized (this)
			{
				mIsPause = false;
				// Resumes output here, since a thread that has not reached a frame boundary
				// since pause never gets to the play call in run.
				if (m_isrunning && m_player.getState() == AudioTrack.STATE_INITIALIZED)
					m_player.play();
				notifyAll();
			}
		}

		// 判断播放对象是否有效
		public boolean isRunning()
		{
			return m_isrunning;
		}

		public void run()
		{
			// Until this runs, isRunning reports false, so a pause or stop issued right after
			// start is ignored.
			m_isrunning = true;
			m_player.play();
			int readLen = 0;
			int seek = 0;

			try
			{
				// Reads accumulate in seek until one whole encoded frame is filled, because read
				// may return fewer bytes. A partial frame left at the end of the stream is never
				// decoded.
				while ((readLen = mIs.read(m_decodedFrame, seek, m_decodedFrame.length - seek)) > 0
						&& m_isrunning)
				{
					seek += readLen;
					if (seek >= m_decodedFrame.length)
					{
						seek = 0;
						if (mIsPause)
						{
							synchronized (this)
							{
								try
								{
									// Checked again under the lock, so a replay just before
									// it is not missed.
									while (mIsPause)
										wait();
									if (!m_isrunning)
										break;
									m_player.play();
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}

						// Each full frame decodes into 160 samples. Writing them to a streaming
						// track can block until buffer space frees.
						Audio.decode(m_decodedFrame, m_decodedFrame.length, m_pcmFrame);
						m_player.write(m_pcmFrame, 0, 160);
					}
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}

			// Reached after end of stream, a stop or a read error. The track is released, so this
			// thread cannot be replayed.
			m_isrunning = false;
			m_player.stop();
			m_player.release();
			try
			{
				mIs.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Skipped on an immediate stop, so an old thread cannot clear the state of a newer
			// playback started by playAudio.
			if (!mIsStopImmediately)
			{
				mFileName = null;
				mPlayState = STATE_STOP;
				if (mOnPlayStateListener != null)
					mOnPlayStateListener.OnPlayState(STATE_STOP);
				cacelChronometer();
				mPlayTimeMS = 0;
				mTimeLongMS = 0;
			}
		}
	}
}
