/*
 * Plays video into an OpenGL texture. The texture id is wrapped in a SurfaceTexture and a Surface,
 * which MediaPlayer renders into. Player events reach the bridge as async callbacks tagged with
 * callbackId and an event name. Control methods catch MediaPlayer's exceptions and turn them into
 * a false or zero result. A source is opened, then prepared, then played; updateTexture latches
 * the newest frame and getTransformMatrix gives its texture transform.
 */
package com.jalderix.lo;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class VideoPlayer {
	private MediaPlayer player;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	/**
	 * Reused by getTransformMatrix, so the next call overwrites the returned array. Its 16 floats
	 * form a 4x4 column-major matrix.
	 */
	private final float[] matrix = new float[16];
	private final String TAG = "VideoPlayer";
	
	private VideoPlayer(int texture, final int callbackId, final Bridge bridge) {
		surfaceTexture = new SurfaceTexture(texture);
		player = new MediaPlayer();
		surface = new Surface(surfaceTexture);
		player.setSurface(surface);
		createListeners(bridge, callbackId);
	}
	
	/**
	 * Returns null if construction throws, so callers must check the result.
	 */
	public static VideoPlayer createInstance(int texture, int callbackId, Bridge bridge) {
		VideoPlayer result = null;
		
		try {
			result = new VideoPlayer(texture, callbackId, bridge);
		}
		catch(Exception e) {
			
		}
		
		return result;
	}
	
	private void createListeners(final Bridge bridge, final int callbackId) {
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The buffered percentage is passed to the bridge as a double.
				bridge.beginAsyncCallback(callbackId, new Object[] { "onBufferingUpdate", (double)percent });
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				bridge.beginAsyncCallback(callbackId, new Object[] { "onPrepared" });
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				bridge.beginAsyncCallback(callbackId, new Object[] { "onCompletion" });
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only the event name is sent; the what and extra codes are dropped.
				bridge.beginAsyncCallback(callbackId, new Object[] { "onError" });
				// Return true to mark the error as handled
				return true;
			}
		});
	}
	
	public void updateTexture() {
		// Must run on the thread that owns the GL context holding the texture.
		surfaceTexture.updateTexImage();
	}
	
	/**
	 * Sets a path or URL source. Returns false if MediaPlayer rejects it, for example when the
	 * player is not idle.
	 */
	public boolean open(String filename) {
		boolean success = false;
		
		try {
			player.setDataSource(filename);
			success = true;
		}
		catch(Exception e) {
			
		}
		
		return success;
	}
	
	public boolean openResource(String filename, AssetLoaderBackend assets) {
		boolean success = false;
		
		AssetFileDescriptor assetFd = null;
		try {
			assetFd = assets.openFd(filename);
			// An asset can be a slice of a larger file, so the start offset and length go with the
			// descriptor.
			player.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
			success = true;
		}
		catch(Exception e) {

		}
		finally {
			if(assetFd != null) {
				try {
					// MediaPlayer keeps its own reference to the descriptor, so closing it after
					// setDataSource does not stop playback.
					assetFd.close();
				}
				catch(IOException e) {
					
				}
			}
		}
		
		return success;
	}
	
	public boolean play() {
		boolean success = false;
		
		try {
			// Starting before preparation finishes throws IllegalStateException, which is reported
			// here as false.
			player.start();
			success = true;
		}
		catch(IllegalStateException e) {
			
		}
		
		return success;
	}
	
	public boolean pause() {
		boolean success = false;
		
		try {
			player.pause();
			success = true;
		}
		catch(IllegalStateException e) {
			
		}
		
		return success;
	}
	
	public boolean prepare() {
		boolean success = false;
		
		try {
			// Blocks until the source is ready. prepareAsync instead returns at once and reports
			// readiness through the onPrepared callback.
			player.prepare();
			success = true;
		}
		catch(Exception e) {
			
		}
		
		return success;
	}
	
	public boolean prepareAsync() {
		boolean success = false;
		
		try {
			player.prepareAsync();
			success = true;
		}
		catch(IllegalStateException e) {
			
		}
		
		return success;
	}
	
	public boolean stop() {
		boolean success = false;
		
		try {
			player.stop();
			success = true;
		}
		catch(IllegalStateException e) {
			
		}
		
		return success;
	}
	
	public void setLooping(boolean state) {
		try {
			player.setLooping(state);
		}
		catch(IllegalStateException e) {
			
		}
	}
	
	public int getPosition() {
		// Returns 0 when the player's state does not allow reading the position.
		int result = 0;
		
		try {
			result = player.getCurrentPosition();
		}
		catch(IllegalStateException e) {
			
		}
		
		return result;
	}
	
	public void setPosition(int position) {
		try {
			// Positions and lengths are in milliseconds.
			player.seekTo(position);
		}
		catch(IllegalStateException e) {
			
		}
	}
	
	public int getLength() {
		int result = 0;
		
		try {
			// Returns 0 when the duration cannot be read in the current state.
			result = player.getDuration();
		}
		catch(IllegalStateException e) {
			
		}
		
		return result;
	}
	
	public boolean isPlaying() {
		boolean result = false;
		
		try {
			result = player.isPlaying();
		}
		catch(IllegalStateException e) {
			
		}
		
		return result;
	}
	
	/**
	 * The object must not be used after this. If player.release throws, surface and
	 * surfaceTexture are not released.
	 */
	public void cleanup() {
		try {
			player.release();
			surface.release();
			surfaceTexture.release();
		}
		catch(IllegalStateException e) {
			
		}
	}
	
	public float[] getTransformMatrix() {
		surfaceTexture.getTransformMatrix(matrix);
		return matrix;
	}
}
