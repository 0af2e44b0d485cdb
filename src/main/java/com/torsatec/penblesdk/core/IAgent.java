package com.torsatec.penblesdk.core;

/**
 * Common type of the BLE and Wi-Fi agents.
 */
public interface IAgent {
}
