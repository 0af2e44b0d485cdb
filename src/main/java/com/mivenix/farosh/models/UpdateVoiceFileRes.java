/*
 * Single-field holder for an object id string, with no behaviour.
 */
package com.mivenix.farosh.models;

public class UpdateVoiceFileRes {
    public String objectId;
}
