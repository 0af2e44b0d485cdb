/*
 * Declares an empty class with no fields or methods.
 */
package com.mivenix.farosh.models;

public class Refurbish {

}
