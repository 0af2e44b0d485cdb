package com.mivenix.farosh.libs.qualifiers;

import javax.inject.Qualifier;

/**
 * Helps dependency inject shared preferences.
 */
@Qualifier
public @interface UserPreference {}
