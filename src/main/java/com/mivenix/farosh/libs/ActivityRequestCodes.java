/*
 * Holds constant request codes for starting activities for a result.
 */
package com.mivenix.farosh.libs;

/**
 * Activity request codes.
 */
public final class ActivityRequestCodes {
  private ActivityRequestCodes() {}

  public static final int LOGIN_FLOW = 5921;
}
