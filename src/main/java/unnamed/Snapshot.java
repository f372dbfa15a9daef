package unnamed;

/**
 * Snapshot held in a byte buffer.
 */

public interface Snapshot {
	/** Returns the internal byte data */
	public byte[] getData ();
	/** Returns the length of the internal byte data */
	public int getLength ();
	/** Reset the buffer to its original state */
	public void restore ();
}
