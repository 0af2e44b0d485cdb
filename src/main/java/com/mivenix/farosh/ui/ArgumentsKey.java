/*
 * Holds the string keys for values put into and read from argument bundles: record details and
 * list ordering, filtering and sorting, OTG activation steps, summary sections, and BLE connection
 * results.
 */
package com.mivenix.farosh.ui;

public final class ArgumentsKey {
    /**
     * Constants only; the private constructor stops instances from being created.
     */
    private ArgumentsKey() {}

    /**
     * Every value in this class is a distinct string, so putting several of these keys into the
     * same Bundle never overwrites one with another.
     */
    public static final String RECORD_DETAIL = "argument_record_detail";
    public static final String RECORD = "argument_record";

    public static final String RECORD_ORDER_TYPE = "argument_record_order_type";
    public static final String RECORD_FILTER_TYPE = "argument_record_filter_type";
    public static final String RECORD_SORT_ID = "argument_record_section_id";
    public static final String RECORD_SORT_POSITION = "argument_record_section_position";
    public static final String OTG_ACTIVE_HINT = "argument_otg_active_hint";
    public static final String OTG_ACTIVE_TAG = "argument_otg_active_tag";
    public static final String OTG_ACTIVE_STEP = "argument_otg_active_step";

    public static final String SUMMARY_BASIC = "argument_summary_basic";
    public static final String SUMMARY_CUSTOM = "argument_summary_custom";
    public static final String SUMMARY_TODO = "argument_summary_todo";
    public static final String SUMMARY_DECISION = "argument_summary_decision";

    public static final String BLE_CONNECT_FAIL_MESSAGE = "argument_ble_connect_fail_message";
    public static final String BLE_DEVICE = "argument_ble_device";
    public static final String BLE_DEVICE_MESSAGE = "argument_ble_device_message";
    public static final String BLE_FAIL_MSG = "argument_ble_fail_msg";


}
