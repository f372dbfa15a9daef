/*
 * Checks whether a device is suitable for camera and sensor work, and keeps one camera frame in a
 * byte buffer that can be reset. The static checks read the CPU description from /proc/cpuinfo and
 * the cpu0 maximum frequency from sysfs, query the sensor and package managers, and work out the
 * display's natural orientation; each writes its verdicts to the log. A ByteSnapshot holds two
 * copies of a frame: getData exposes the working copy to callers, and restore overwrites that copy
 * with the untouched backup, undoing any changes made through the array.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * The working buffer and the backup are always the same length, so restore can copy the backup
 * over the data without a bounds check.
 */
public class ByteSnapshot implements Snapshot {
	
	/** The snapshot data */
	byte[] data;
	
	/** Backup buffer */
	byte[] backup;
	
	/** Orientation tracking modes */
	public static enum OrientationMode { ROTATION_VECTOR, FUSION };
	

	/**
	 * Returns true only when there are at least two processor entries, NEON appears in the
	 * features and the cpu0 maximum frequency is at least 1000000; any single failure rejects the
	 * device.
	 */
	public static boolean isSupportedDevice() {
		    BufferedReader localBufferedReader;
		    int coreCount = 0;
		    boolean hasNeon = false;
		    boolean badFrequency = false;
		    
		    // make sure we have at least 2 processors and we have support for neon
			try {
				String line;
				localBufferedReader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				while((line = localBufferedReader.readLine()) != null) {
					// Only key/value lines with exactly one colon count; a line such as "Features
					// :" splits to one element because trailing empty strings are dropped, so it
					// is skipped.
					String[] arrayOfString = line.trim().split(":");
					if(arrayOfString.length != 2) {
						continue;
					}
					String key = arrayOfString[0].trim();
					
					if(key.equals("processor")) {
						coreCount++;
					} else if(key.equals("Features")) {
						// the last Features line read decides
						for(String feature : arrayOfString[1].trim().split(" ")) {
							// Assigning on every feature means hasNeon ends false unless "neon" is
							// found; a later Features line without it resets an earlier true.
							hasNeon = feature.equalsIgnoreCase("neon");
							if(hasNeon) {
								break;
							}
						}
						continue;
					}
				}
				
				localBufferedReader.close();
			} catch (IOException localIOException) {
				// keep what was read so far
			}
			
			
			// check the cpu frequency
			if(getMaxCpuFrequency() < 1000000) {
				badFrequency = true;
			}
			
			int minCoreCount = 2;
			boolean validCoreCount = coreCount >= minCoreCount;
			
			Log.i("String", String.format("isSupportedDevice (processor count) = %s", validCoreCount));
			Log.i("String", String.format("isSupportedDevice (neon support) = %s", hasNeon));
			Log.i("String", String.format("isSupportedDevice (cpu frequency) = %s", !badFrequency));
			
			// return true if all conditions match
			return validCoreCount && hasNeon && !badFrequency;
	}



	 public static boolean hasRequiredSensors(Activity act) {
		    // exclude these manufacturers and models
			String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
			String model = Build.MODEL.toLowerCase(Locale.getDefault());
			// These manufacturer and model prefixes are refused before any sensor is queried.
			if((manufacturer.equals("motorola") && model.startsWith("xoom 2")) || manufacturer.equals("htc")||(manufacturer.equals("samsung") && model.startsWith("nexus 10"))) {
				Log.i("String", "isPersistenceEnabled (manufacturer and model) = false");
				return false;
			}

			// does the device have the required sensors
			SensorManager localSensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
			// A null sensor manager, or any missing sensor among the four types, makes this false.
			boolean hasSensors = localSensorManager != null && localSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null && localSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null && 
					             localSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null && localSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;

			// does the device have the required features
			PackageManager packageManager = act.getPackageManager();
			boolean hasFeatures = packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) && 
					                                        packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

			Log.i("String", String.format("isPersistenceEnabled (sensors) = %s", hasSensors));
			Log.i("String", String.format("isPersistenceEnabled (features) = %s", hasFeatures));
			
			// return true if all conditions match
			return hasSensors && hasFeatures;
	}



	 /** Returns the device's natural orientation */
	 public static int getOrientation(Activity act) {
		WindowManager windowMgr = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = act.getResources().getConfiguration();
		// Rotation is measured from the natural orientation, so a landscape configuration at 0 or
		// 180 degrees, or a portrait one at 90 or 270, means the device is naturally landscape.
		int rot = windowMgr.getDefaultDisplay().getRotation();

		// if the device's natural orientation is landscape:
		if ((rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			return Configuration.ORIENTATION_LANDSCAPE;
		else if ((rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)
			return Configuration.ORIENTATION_LANDSCAPE;

		// if the device's natural orientation is portrait or if the device is square:
		else
			return Configuration.ORIENTATION_PORTRAIT;

	}



	/**
	 * Both buffers get their own copy of frameData, so later changes to the caller's array do not
	 * reach this snapshot.
	 */
	public ByteSnapshot(CameraController camera, byte[] frameData) {
			// create buffers
		     data = new byte[frameData.length];
		     backup = new byte[frameData.length];
		
		     // copy into the backup buffer
		     System.arraycopy(frameData, 0, backup, 0, frameData.length);
		
		     // and put into the data buffer
		     System.arraycopy(frameData, 0, data, 0, frameData.length);
	}

	/**
	 * Reads only the first line of cpu0's cpuinfo_max_freq; it returns 0 when the file cannot be
	 * read, is empty or does not parse as an int.
	 */
	public static int getMaxCpuFrequency() {
		    int frequency = 0;
		    String freqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		    try {
		      BufferedReader localBufferedReader = new BufferedReader(new FileReader(new File(freqPath)));
		      String line = localBufferedReader.readLine();
		      if (line != null)
		      {
		        try
		        {
		          frequency = Integer.parseInt(line);
		        }
		        catch (NumberFormatException localNumberFormatException)
		        {
		          // not a number, keep 0
		        }
		      }
		      localBufferedReader.close();
		    }
		    catch (IOException localIOException)
		    {
		      // not readable, keep what we have
		    }
		    
		    return frequency;
	}


	 /**
	  * A character is upper-cased only when the character before it is not a letter, so "hello
	  * world" gives "Hello World" and "a1b" gives "A1B"; the first character is always
	  * upper-cased.
	  */
	 public static String capitalize (String original) {
		     StringBuilder b = new StringBuilder(original);
		     boolean capitalizeNext = false;
		     for(int i = 0; i < b.length(); i++) {
		         char c = b.charAt(i);
		         if(!capitalizeNext) {
		             c = Character.toUpperCase(c);
		         }
		         b.setCharAt(i, c);                
		         capitalizeNext = Character.isLetter(c);
		     }
		     return b.toString();
	}



	@Override
	public byte[] getData() {
		// Returns the live buffer rather than a copy; changes made through it persist until
		// restore is called.
		return data;
	}



	@Override
	public int getLength() {
		return data.length;
	}



	@Override
	public void restore() {
		System.arraycopy(backup, 0, data, 0, backup.length);
		
	}
}
