/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.lansalix.pen_sdk.entity.response;

public class RecordStopRsp {
}
