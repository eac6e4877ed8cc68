/*
 * Plays music and sound effects through two lazily created MediaPlayer instances kept in static
 * fields: one for background music and one for a single effect. initSounds must run first because
 * every load reads the stored Context. Load methods reset and prepare a player synchronously, and
 * the play methods then start it. The play methods scale the caller's volume by the current
 * music-stream volume. stopBGM, stopSound and cleanup release players and null them, so the
 * matching load method must run again before the next play.
 */
package com.syranor.EngineV4;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class GaSoundManager {
	/**
	 * Background-music player; it is null until the first loadMedia, and null again after a failed
	 * load, stopBGM or cleanup.
	 */
	private static MediaPlayer mMediaPlayer_BGM;
	/**
	 * Effect player; only one effect is prepared at a time, so each loadSound replaces the
	 * previous effect.
	 */
	private static MediaPlayer mMediaPlayer_FX;
	private static GaSoundManager _instance;
	private static Context mContext;
	public static boolean _logOn = false;
	
	private GaSoundManager() {
	}

	/**
	 * Lazily creates the single instance; cleanup clears it, so the next call builds a new one.
	 */
	public static synchronized GaSoundManager getInstance() {

		if (_instance == null) {
			_instance = new GaSoundManager();
		}
		return _instance;
	}

	/**
	 * Must be called before any load or play method, since they all use mContext. The player
	 * fields are only dropped here, not released.
	 */
	public static void initSounds(Context theContext) {
		mContext = theContext;

		mMediaPlayer_BGM = null;
		mMediaPlayer_FX = null;
	}

	/**
	 * A _startOffset of 0 selects an asset, using the asset's own offset and length. Any other
	 * value opens the file in the app files directory and plays the byte range [_startOffset,
	 * _startOffset+_length).
	 */
	public static void loadMedia(String _filename, int _startOffset, int _length) {
		if(_logOn)Log.d("SH", "loadMedia" + _startOffset + "," + _length);
		try {
			// The same player is reused across loads; reset below returns it to the idle state
			// that setDataSource requires.
			if (mMediaPlayer_BGM == null) {
				mMediaPlayer_BGM = new MediaPlayer();
			}

			// offset 0 means the file is an asset, otherwise it lives in the app's files dir
			if (_startOffset == 0) // asset
			{
	            if(_logOn)Log.d("SH", "AssetFile");
				mMediaPlayer_BGM.reset();				
		        AssetFileDescriptor afd = mContext.getAssets().openFd(_filename);
		        mMediaPlayer_BGM.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());		        
				mMediaPlayer_BGM.prepare();
				afd.close();
			} else {
	            if(_logOn)Log.d("SH", "File");
				mMediaPlayer_BGM.reset();								
				// The path is built as filesDir + "/" + _filename, so _filename is relative to the
				// app's private files directory.
				FileInputStream fis = new FileInputStream(mContext.getFilesDir().getAbsolutePath()+"/"+_filename);
				FileDescriptor fd = fis.getFD();
				mMediaPlayer_BGM.setDataSource(fd, _startOffset, _length);
				mMediaPlayer_BGM.prepare();
				fis.close();
			}

		} catch (Exception e) {
			if(_logOn)Log.d("SH", "SoundManager loadMedia() ======================= " + e.getMessage());
			// On any failure the player is released and nulled, so a later playBGM will not find a
			// prepared player.
			mMediaPlayer_BGM.release();
			mMediaPlayer_BGM = null;
			return;
		}
		if(_logOn)Log.d("SH", "loadMedia Success !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + _filename);
	}

	/**
	 * Needs a successful loadMedia first. The volume is (current music-stream level / max level) *
	 * _volume; for example, level 5 of 15 with _volume 0.6 gives 5/15*0.6 = 0.2, applied to both
	 * channels.
	 */
	public static void playBGM(boolean _isLoop, float _volume) {
		try {
			AudioManager mAudioManager = (AudioManager) mContext.getSystemService( Context.AUDIO_SERVICE );
			float streamVolume = ( mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) );
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ) * _volume;
			
			// If the track is already playing, it restarts from the beginning rather than
			// continuing.
			if ( mMediaPlayer_BGM.isPlaying() )
			{
				mMediaPlayer_BGM.seekTo( 0 );
			}
			

			// Clamps negative results, for example from a negative _volume, to silence.
			if ( streamVolume <= 0 ) streamVolume = 0.0f;
			mMediaPlayer_BGM.setVolume( streamVolume, streamVolume );
			mMediaPlayer_BGM.setLooping(_isLoop);
			mMediaPlayer_BGM.start();
			if(_logOn)Log.d("SH", "vol배경음------------------------------"+ _volume);
		} catch (Exception e) {
			if(_logOn)Log.d("SH", "SoundManager playBGM() ======================= " + e.getMessage());
		}
		if(_logOn)Log.d("SH", "Play 배경음 Success !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}

	/**
	 * Releases the player after stopping it, so loadMedia is needed before playing again; failures
	 * are only printed.
	 */
	public static void stopBGM() {
		if (mMediaPlayer_BGM != null) {
			try {
				if (mMediaPlayer_BGM.isPlaying()) mMediaPlayer_BGM.pause();
				mMediaPlayer_BGM.stop();
				mMediaPlayer_BGM.release();
				mMediaPlayer_BGM = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing when no player exists or it is already paused.
	 */
	public static void pauseBGM(){
		if(mMediaPlayer_BGM!=null){
			if(mMediaPlayer_BGM.isPlaying()){
				mMediaPlayer_BGM.getCurrentPosition();
				mMediaPlayer_BGM.pause();		
				if(_logOn)Log.d("SH", "pauseBGM() ---------!!!!!"); 
			}
		}
	}
	
	/**
	 * Restarts only when the player exists and is not playing. It seeks 59 ms before the current
	 * position first; at position 1000 it seeks to 941.
	 */
	public static void resumeBGM(){
		if(mMediaPlayer_BGM!=null){
			if(mMediaPlayer_BGM.isPlaying()==false){
				int _currentPos = mMediaPlayer_BGM.getCurrentPosition();
				if(_logOn)Log.d("SH", "currentPos = "+_currentPos); 
				mMediaPlayer_BGM.seekTo(_currentPos-59);
				mMediaPlayer_BGM.start();
				if(_logOn)Log.d("SH", "resumeBGM() ---------!!!!!"); 
			}
		}
		
	}

	/**
	 * Same load sequence as the asset branch of loadMedia, but for the effect player, which is
	 * released and nulled on failure.
	 */
	public static void loadSound(String _filename) {
		try {
			if (mMediaPlayer_FX == null) {
				mMediaPlayer_FX = new MediaPlayer();
			}
			mMediaPlayer_FX.reset();			
	        AssetFileDescriptor afd = mContext.getAssets().openFd(_filename);
	        mMediaPlayer_FX.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	        mMediaPlayer_FX.prepare();
			afd.close();

		} catch (Exception e) {
			if(_logOn)Log.d("SH", "SoundManager loadMedia()에러 ======================= " + e.getMessage());
			mMediaPlayer_FX.release();
			mMediaPlayer_FX = null;
		}
	}

	/**
	 * Uses the same volume scaling as playBGM, and always plays once without looping.
	 */
	public static void playSound(int index, float _volume) {
		try {

			AudioManager mAudioManager = (AudioManager) mContext.getSystemService( Context.AUDIO_SERVICE );
			float streamVolume = ( mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) );
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ) * _volume;

			if ( streamVolume <= 0 ) streamVolume = 0.0f;
			mMediaPlayer_FX.setVolume( streamVolume, streamVolume );

			mMediaPlayer_FX.setLooping(false);
			mMediaPlayer_FX.start();
			if(_logOn)Log.d("SH", "vol2------------------------------"+_volume);
		} catch (Exception e) {
			if(_logOn)Log.d("SH", "SoundManager playBGM()에러 ======================= " + e.getMessage());
		}
		if(_logOn)Log.d("SH", "Play BGM Success !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}
	
	/**
	 * Releases and nulls the effect player, so loadSound must be called before the next playSound.
	 * Exceptions, including a null player, are swallowed silently.
	 */
	public static void stopSound(int key) {
		try {
			if (mMediaPlayer_FX.isPlaying()) mMediaPlayer_FX.pause();
			mMediaPlayer_FX.stop();
			mMediaPlayer_FX.prepare();
			mMediaPlayer_FX.release();
			mMediaPlayer_FX = null;
		} catch (Exception e) {

		}
		if(_logOn)Log.d("SH", "Stop BGM !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}

	/**
	 * Releases both players and drops the singleton; initSounds and the load methods must run
	 * again before playback.
	 */
	static public void cleanup() {
		if (mMediaPlayer_BGM != null) {
			mMediaPlayer_BGM.release();
			mMediaPlayer_BGM = null;

		}
		if (mMediaPlayer_FX != null) {
			mMediaPlayer_FX.release();
			mMediaPlayer_FX = null;
		}
		_instance = null;

	}
}
