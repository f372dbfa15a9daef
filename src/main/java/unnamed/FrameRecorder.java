package unnamed;

import android.graphics.Bitmap;

/**
 * Abstract interface for recording a course of frames that can then be later
 * be saved into a snapshot.
 * 
 */
public interface FrameRecorder {

	/** Starts recording */
	public void start ();

	/** Add bitmap to the record queue */
	public boolean addBitmap (Bitmap bitmap);

	/** Add byte buffer to the record queue */
	public boolean addBytes (byte[] buf, int start, int size);

	/** Stops recording */
	public void stop ();

	/** Returns true if recording */
	public boolean isRecording ();

	/** Resets the recorded frames. */
	public void reset ();

	/** Checks if the recorder is done recording */
	public boolean isFull();

	/** Returns the snapshot created from the recorded frames */
	public Snapshot getSnapshot ();
}
