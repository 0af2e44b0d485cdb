/*
 * Empty interface used as the recording-data listener parameter type in IAgent.
 */
package com.lansalix.pen_sdk.core;

public interface ISyncVoiceData {
}
