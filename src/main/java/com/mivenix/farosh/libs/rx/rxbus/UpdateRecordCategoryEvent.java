/*
 * Has no fields; an instance signals the occurrence and nothing more.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class UpdateRecordCategoryEvent {
}
