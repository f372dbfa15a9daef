/*
 * Holds one red, green and blue triple as three public short fields.
 */
package com.fendador.bluetooth.capsuredevice;

class RGB_A10_deg
{
    public short R;
    public short G;
    public short B;

    public RGB_A10_deg(short r, short g, short b)
    {
        R = r;
        G = g;
        B = b;
    }
}
