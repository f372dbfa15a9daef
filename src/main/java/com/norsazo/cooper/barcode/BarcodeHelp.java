/*
 * Declares an empty class with no fields or methods.
 */
package com.norsazo.cooper.barcode;

public class BarcodeHelp {
}
