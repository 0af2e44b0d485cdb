package com.mivenix.farosh.models;

/**
 * Result of the avatar upload; the app reads no field of it.
 */
public class Avatar {
}
