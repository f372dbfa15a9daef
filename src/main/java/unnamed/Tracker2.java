package unnamed;

/**
 * When inputting match candidates, this class tracks the best candidate seen so
 * far.
 * 
 */
public interface Tracker2 {

	/** Add a candidate to be tracked */
	public abstract void addCandidate (Candidate candidate);

	/** Clears the tracked candidates */
	public abstract void clear ();

	/** Gets the current score of the tracker */
	public float getScore ();

}
