package unnamed;

/**
 * Exposes the results of a sensor.
 * 
 */
public interface SensorSource
{
	/**
	 * Starts the sensor source.
	 */
	public void start();

	/**
	 * Stops the sensor source.
	 */
	public void stop();

	/**
	 * Returns the current readings.
	 */
	public float[] getReadings();
}
