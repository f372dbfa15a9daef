/*
 * Declares an empty marker interface with no methods, so implementing it adds no behaviour.
 */
package com.norsazo.saveditems;

public interface Saveable
{
}
