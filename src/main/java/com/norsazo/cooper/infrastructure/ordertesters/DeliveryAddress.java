/*
 * Plain mutable holder for a person's title, names, email and postal address, with public fields
 * and no behaviour.
 */
package com.norsazo.cooper.infrastructure.ordertesters;

public class DeliveryAddress {
    public String title;
    public String firstName;
    public String lastName;
    public String email;
    public String street;
    public String town;
    public String county;
    public String postcode;
}
