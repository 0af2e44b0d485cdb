/*
 * Carries no fields, so only its class distinguishes this event.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class TodoEvent {
}
