/*
 * Maps the 16-bit status words a Capsure device returns onto named constants, and turns each one
 * into a log line or an on-screen message. Each constant stores its raw code. getEnum converts an
 * incoming int back to a constant, while logError and printError take the raw short and switch on
 * the same literal values themselves, so none of the three lookups reads the stored field. The
 * codes run from 0x3301 to 0x330B and from 0x3310 to 0x332C, forty in all, and 0x3301 is the one
 * code that produces no output. Adding a code means updating the constant list and all three
 * switches together, because they share no table.
 */
package com.fendador.bluetooth.capsuredevice;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public enum CapsureBluetoothDeviceResultCode {
    /**
     * Every code shares the high byte 0x33 and stays below 0x8000, so the short cast keeps it
     * positive and widening it to int gives the same number; for example, (short) 0x3301 is 13057
     * either way.
     */
    SUCCESS                    ((short) 0x3301),
    ERROR_UNKNOWN_CMD          ((short) 0x3302),
    ERROR_NOT_ALL_READ         ((short) 0x3303),
    ERROR_TEMP_SENSOR          ((short) 0x3304),
    ERROR_PARAM_OUT_OF_RANGE   ((short) 0x3305),
    ERROR_NAND_FLASH           ((short) 0x3306),
    ERROR_NO_CAMERA_INTR       ((short) 0x3307),
    ERROR_CAMERA_TWI           ((short) 0x3308),
    ERROR_MAX_SIZE             ((short) 0x3309),
    ERROR_CALIB_LED            ((short) 0x330A),
    ERROR_FILE_OPEN            ((short) 0x330B),
    /**
     * The numbering skips 0x330C through 0x330F, and no constant or switch case uses those four
     * values.
     */
    ERROR_FILE_DELETE          ((short) 0x3310),
    ERROR_FILE_WRITE           ((short) 0x3311),
    ERROR_FILE_READ            ((short) 0x3312),
    ERROR_FILE_CLOSE           ((short) 0x3313),
    ERROR_FILE_DIR             ((short) 0x3314),
    ERROR_WRONG_WINDOW_MODE    ((short) 0x3315),
    ERROR_INDEX_NOT_AVAILABLE  ((short) 0x3316),
    ERROR_FANDECK_NAME_NOT_EXIST ((short) 0x3317),
    ERROR_DATA_NOT_AVAILABLE   ((short) 0x3318),
    ERROR_UNDEFINED            ((short) 0x3319),
    ERROR_WRONG_CAMERA_VERSION ((short) 0x331A),
    ERROR_NO_LIGHT_DETECTED    ((short) 0x331B),
    ERROR_NO_INTERRUPT_M1_M2   ((short) 0x331C),
    ERROR_AMBIENT_LIGHT        ((short) 0x331D),
    ERROR_CALIBRATION_EXPIRED  ((short) 0x331E),
    ERROR_RECOVER_USB          ((short) 0x331F),
    ERROR_CALIB_DATA           ((short) 0x3320),
    ERROR_OLD_CALIB_DATA       ((short) 0x3321),
    ERROR_FILE_SYSTEM          ((short) 0x3322),
    ERROR_SYSTEM_BUSY          ((short) 0x3323),
    ERROR_SHUTTER_PROBABLY_NOT_CLOSED     ((short) 0x3324),
    ERROR_PREVIEW              ((short) 0x3325),
    ERROR_NOT_CALIBRATED       ((short) 0x3326),
    ERROR_UNKNOWN_CALIB_FORMAT ((short) 0x3327),
    ERROR_CRC32                ((short) 0x3328),
    ERROR_DATA_FLASH           ((short) 0x3329),
    ERROR_ZERO_SIZE            ((short) 0x332A),
    ERROR_NO_ACCESS            ((short) 0x332B),
    ERROR_MISSED_PIXEL         ((short) 0x332C);


    /**
     * Raw status word for this constant, set once by the constructor; the field is package-visible
     * and not final, and each enum constant is a single shared instance, so any assignment from
     * package code would be seen by every user of that constant.
     */
    short resultCode;
    /**
     * Per-constant description text; the constructor takes only the code, so this begins null, and
     * logError and printError keep their own message literals instead of reading it.
     */
    String resultDescription;

    /**
     * Runs exactly once for each constant listed above, when the enum class is first initialised;
     * no other code can call it.
     */
    private CapsureBluetoothDeviceResultCode(short code) {
        resultCode = code;
    }

    /**
     * Returns the code as a signed short; because every code is below 0x8000 the value is
     * positive, so it can go straight to logError or printError, or be widened for getEnum without
     * changing.
     */
    protected short getResultCode() {
        return resultCode;
    }

    /**
     * Callers must allow for null, because only code outside this enum could have assigned the
     * description.
     */
    protected
    String getResultDescription() {
        return resultDescription;
    }

    /**
     * Reverse lookup from a received code to its constant, done with an explicit switch rather
     * than a search over the stored codes, so each new constant needs its own case here.
     */
    static protected
    CapsureBluetoothDeviceResultCode getEnum(int value)
    {
        // The int parameter accepts a short without a cast; a short whose top bit is set arrives
        // negative, for example (short) 0xB301 becomes -19711, and matches no case.
        switch (value) {
            case 0x3301:
                return SUCCESS;
            case 0x3302:
                return ERROR_UNKNOWN_CMD;
            case 0x3303:
                return ERROR_NOT_ALL_READ;
            case 0x3304:
                return ERROR_TEMP_SENSOR;
            case 0x3305:
                return ERROR_PARAM_OUT_OF_RANGE;
            case 0x3306:
                return ERROR_NAND_FLASH;
            case 0x3307:
                return ERROR_NO_CAMERA_INTR;
            case 0x3308:
                return ERROR_CAMERA_TWI;
            case 0x3309:
                return ERROR_MAX_SIZE;
            case 0x330A:
                return ERROR_CALIB_LED;
            case 0x330B:
                return ERROR_FILE_OPEN;
            case 0x3310:
                return ERROR_FILE_DELETE;
            case 0x3311:
                return ERROR_FILE_WRITE;
            case 0x3312:
                return ERROR_FILE_READ;
            case 0x3313:
                return ERROR_FILE_CLOSE;
            case 0x3314:
                return ERROR_FILE_DIR;
            case 0x3315:
                return ERROR_WRONG_WINDOW_MODE;
            case 0x3316:
                return ERROR_INDEX_NOT_AVAILABLE;
            case 0x3317:
                return ERROR_FANDECK_NAME_NOT_EXIST;
            case 0x3318:
                return ERROR_DATA_NOT_AVAILABLE;
            case 0x3319:
                return ERROR_UNDEFINED;
            case 0x331A:
                return ERROR_WRONG_CAMERA_VERSION;
            case 0x331B:
                return ERROR_NO_LIGHT_DETECTED;
            case 0x331C:
                return ERROR_NO_INTERRUPT_M1_M2;
            case 0x331D:
                return ERROR_AMBIENT_LIGHT;
            case 0x331E:
                return ERROR_CALIBRATION_EXPIRED;
            case 0x331F:
                return ERROR_RECOVER_USB;
            case 0x3320:
                return ERROR_CALIB_DATA;
            case 0x3321:
                return ERROR_OLD_CALIB_DATA;
            case 0x3322:
                return ERROR_FILE_SYSTEM;
            case 0x3323:
                return ERROR_SYSTEM_BUSY;
            case 0x3324:
                return ERROR_SHUTTER_PROBABLY_NOT_CLOSED;
            case 0x3325:
                return ERROR_PREVIEW;
            case 0x3326:
                return ERROR_NOT_CALIBRATED;
            case 0x3327:
                return ERROR_UNKNOWN_CALIB_FORMAT;
            case 0x3328:
                return ERROR_CRC32;
            case 0x3329:
                return ERROR_DATA_FLASH;
            case 0x332A:
                return ERROR_ZERO_SIZE;
            case 0x332B:
                return ERROR_NO_ACCESS;
            case 0x332C:
                return ERROR_MISSED_PIXEL;
            // Anything unmatched falls through to here: zero, the four skipped values, or a reply
            // read in the other byte order such as 0x0133 (which EndianSwap.swap would turn back
            // into 0x3301). All of these come back as ERROR_UNKNOWN_CMD, the same result as a real
            // 0x3302 reply, so a caller that needs to tell them apart must check the raw value
            // itself; nothing is thrown and null is never returned.
            default:
                return ERROR_UNKNOWN_CMD;
        }
    }

    /**
     * Writes the Android log entry for a raw code; the tag and severity depend on the code, and
     * the method neither returns nor throws anything, so the log is the only trace of the outcome.
     */
    static protected
    void logError(short error)
    {
        // The case labels are int literals, which Java accepts against a short selector because
        // each fits in the short range; the texts here match printError's word for word, so
        // changing one message means changing it in both methods.
        switch (error) {
            // Success is silent: the break leaves the method without writing any log entry.
            case 0x3301: break;
            case 0x3302:
                Log.e("CapsureError", "Unknown Command; ERROR_UNKNOWN_CMD.");
                break;
            case 0x3303:
                Log.e("CapsureError", "Could not read all the data; ERROR_NOT_ALL_READ.");
                break;
            case 0x3304:
                Log.e("CapsureError", "Sensor error; ERROR_TEMP_SENSOR.");
                break;
            case 0x3305:
                Log.e("CapsureError", "Paramater is out of range; ERROR_PARAM_OUT_OF_RANGE.");
                break;
            case 0x3306:
                Log.e("CapsureError", "Flashing error; ERROR_NAND_FLASH.");
                break;
            case 0x3307:
                Log.e("CapsureError", "Camera interrupt failure.");
                break;
            case 0x3308:
                Log.e("CapsureError", "Camera communication error.");
                break;
            case 0x3309:
                Log.e("CapsureError", "Bootlader MAX size exceeded.");
                break;
            case 0x330A:
                Log.e("CapsureError", "Calibration error for LED.");
                break;
            case 0x330B:
                Log.e("CapsureError", "Could not open the file.");
                break;
            case 0x3310:
                Log.e("CapsureError", "File deletion error.");
                break;
            case 0x3311:
                Log.e("CapsureError", "File write error.");
                break;
            case 0x3312:
                Log.e("CapsureError", "File read error.");
                break;
            case 0x3313:
                Log.e("CapsureError", "Could not close file.");
                break;
            case 0x3314:
                Log.e("CapsureError", "Could not access the file directory.");
                break;
            case 0x3315:
                Log.e("CapsureError", "The wrong window mode is enabled.");
                break;
            case 0x3316:
                Log.e("CapsureError", "The index provided in not available or not in range.");
                break;
            case 0x3317:
                Log.e("CapsureError", "The fandeck name provided does not exist.");
                break;
            case 0x3318:
                Log.e("CapsureError", "The data is not available.");
                break;
            case 0x3319:
                Log.e("CapsureError", "Undefined Error.");
                break;
            case 0x331A:
                Log.e("CapsureError", "Camera is the wrong version.");
                break;
            case 0x331B:
                Log.e("CapsureError", "No light detected.");
                break;
            case 0x331C:
                Log.e("CapsureError", "No interrupt detected for M1 / M2.");
                break;
            case 0x331D:
                Log.e("CapsureError", "Ambient light error.");
                break;
            case 0x331E:
                Log.e("CapsureError", "Calibration of the device has expired.");
                break;
            case 0x331F:
                Log.e("CapsureError", "USB Recovery error.");
                break;
            case 0x3320:
                Log.e("CapsureError", "Calibration data corrupt / invalid.");
                break;
            // The only listed code logged as a warning and under the CapsureWarning tag; every
            // other listed error code uses Log.e with the CapsureError tag.
            case 0x3321:
                Log.w("CapsureWarning", "Calibration data has expired. Calibration should be remeasured.");
                break;
            case 0x3322:
                Log.e("CapsureError", "File system error.");
                break;
            case 0x3323:
                Log.e("CapsureError", "System is currently busy.");
                break;
            case 0x3324:
                Log.e("CapsureError", "Shutter probably not closed.");
                break;
            case 0x3325:
                Log.e("CapsureError", "Preview could not be provided.");
                break;
            case 0x3326:
                Log.e("CapsureError", "ERROR_NOT_CALIBRATED");
                break;
            case 0x3327:
                Log.e("CapsureError", "Unknown calibration format.");
                break;
            case 0x3328:
                Log.e("CapsureError", "Cyclical Redundancy Check (CRC) error.");
                break;
            case 0x3329:
                Log.e("CapsureError", "Data flash error.");
                break;
            case 0x332A:
                Log.e("CapsureError", "Zero size for command to bootloader.");
                break;
            case 0x332B:
                Log.e("CapsureError", "No access to bootloader error.");
                break;
            case 0x332C:
                Log.e("CapsureError", "Missed pixels in measurement.");
                break;
            // Unlisted values, including the skipped range and negative shorts, are logged with
            // Log.w but keep the CapsureError tag, so a filter on the tag still catches them while
            // a filter on error level does not.
            default:
                Log.w("CapsureError", "An unknown error code was detected");
                break;
        }
    }

    /**
     * Shows the user the same messages as logError, as a long-duration Toast built from the given
     * Context; Toast needs a thread with a prepared Looper, so calls normally come from the main
     * thread.
     */
    static protected
    void printError(Context c, short error)
    {
        // Unlike getEnum, this switch reports unknown values instead of folding them into
        // ERROR_UNKNOWN_CMD, so passing the raw short here keeps a distinction that a getEnum
        // result would lose.
        switch (error) {
            // Success shows nothing and never touches the Context.
            case 0x3301: break;
            case 0x3302:
                Toast.makeText(c, "Unknown Command; ERROR_UNKNOWN_CMD.", Toast.LENGTH_LONG).show();
                break;
            case 0x3303:
                Toast.makeText(c, "Could not read all the data; ERROR_NOT_ALL_READ.", Toast.LENGTH_LONG).show();
                break;
            case 0x3304:
                Toast.makeText(c, "Sensor error; ERROR_TEMP_SENSOR.", Toast.LENGTH_LONG).show();
                break;
            case 0x3305:
                Toast.makeText(c, "Paramater is out of range; ERROR_PARAM_OUT_OF_RANGE.", Toast.LENGTH_LONG).show();
                break;
            case 0x3306:
                Toast.makeText(c, "Flashing error; ERROR_NAND_FLASH.", Toast.LENGTH_LONG).show();
                break;
            case 0x3307:
                Toast.makeText(c, "Camera interrupt failure.", Toast.LENGTH_LONG).show();
                break;
            case 0x3308:
                Toast.makeText(c, "Camera communication error.", Toast.LENGTH_LONG).show();
                break;
            case 0x3309:
                Toast.makeText(c, "Bootlader MAX size exceeded.", Toast.LENGTH_LONG).show();
                break;
            case 0x330A:
                Toast.makeText(c, "Calibration error for LED.", Toast.LENGTH_LONG).show();
                break;
            case 0x330B:
                Toast.makeText(c, "Could not open the file.", Toast.LENGTH_LONG).show();
                break;
            case 0x3310:
                Toast.makeText(c, "File deletion error.", Toast.LENGTH_LONG).show();
                break;
            case 0x3311:
                Toast.makeText(c, "File write error.", Toast.LENGTH_LONG).show();
                break;
            case 0x3312:
                Toast.makeText(c, "File read error.", Toast.LENGTH_LONG).show();
                break;
            case 0x3313:
                Toast.makeText(c, "Could not close file.", Toast.LENGTH_LONG).show();
                break;
            case 0x3314:
                Toast.makeText(c, "Could not access the file directory.", Toast.LENGTH_LONG).show();
                break;
            case 0x3315:
                Toast.makeText(c, "The wrong window mode is enabled.", Toast.LENGTH_LONG).show();
                break;
            case 0x3316:
                Toast.makeText(c, "The index provided in not available or not in range.", Toast.LENGTH_LONG).show();
                break;
            case 0x3317:
                Toast.makeText(c, "The fandeck name provided does not exist.", Toast.LENGTH_LONG).show();
                break;
            case 0x3318:
                Toast.makeText(c, "The data is not available.", Toast.LENGTH_LONG).show();
                break;
            case 0x3319:
                Toast.makeText(c, "Undefined Error.", Toast.LENGTH_LONG).show();
                break;
            case 0x331A:
                Toast.makeText(c, "Camera is the wrong version.", Toast.LENGTH_LONG).show();
                break;
            case 0x331B:
                Toast.makeText(c, "No light detected.", Toast.LENGTH_LONG).show();
                break;
            case 0x331C:
                Toast.makeText(c, "No interrupt detected for M1 / M2.", Toast.LENGTH_LONG).show();
                break;
            case 0x331D:
                Toast.makeText(c, "Ambient light error.", Toast.LENGTH_LONG).show();
                break;
            case 0x331E:
                Toast.makeText(c, "Calibration of the device has expired.", Toast.LENGTH_LONG).show();
                break;
            case 0x331F:
                Toast.makeText(c, "USB Recovery error.", Toast.LENGTH_LONG).show();
                break;
            case 0x3320:
                Toast.makeText(c, "Calibration data corrupt / invalid.", Toast.LENGTH_LONG).show();
                break;
            // logError logs this code as a warning, but here the user sees it the same way as any
            // error.
            case 0x3321:
                Toast.makeText(c, "Calibration data has expired. Calibration should be remeasured.", Toast.LENGTH_LONG).show();
                break;
            case 0x3322:
                Toast.makeText(c, "File system error.", Toast.LENGTH_LONG).show();
                break;
            case 0x3323:
                Toast.makeText(c, "System is currently busy.", Toast.LENGTH_LONG).show();
                break;
            case 0x3324:
                Toast.makeText(c, "Shutter probably not closed.", Toast.LENGTH_LONG).show();
                break;
            case 0x3325:
                Toast.makeText(c, "Preview could not be provided.", Toast.LENGTH_LONG).show();
                break;
            case 0x3326:
                Toast.makeText(c, "ERROR_NOT_CALIBRATED", Toast.LENGTH_LONG).show();
                break;
            case 0x3327:
                Toast.makeText(c, "Unknown calibration format.", Toast.LENGTH_LONG).show();
                break;
            case 0x3328:
                Toast.makeText(c, "Cyclical Redundancy Check (CRC) error.", Toast.LENGTH_LONG).show();
                break;
            case 0x3329:
                Toast.makeText(c, "Data flash error.", Toast.LENGTH_LONG).show();
                break;
            case 0x332A:
                Toast.makeText(c, "Zero size for command to bootloader.", Toast.LENGTH_LONG).show();
                break;
            case 0x332B:
                Toast.makeText(c, "No access to bootloader error.", Toast.LENGTH_LONG).show();
                break;
            case 0x332C:
                Toast.makeText(c, "Missed pixels in measurement.", Toast.LENGTH_LONG).show();
                break;
            // Any other value, including zero or a byte-swapped code, still shows a Toast, so
            // unlike success this path does use the Context.
            default:
                Toast.makeText(c, "An unknown error code was detected", Toast.LENGTH_LONG).show();
                break;
        }
    }

}
