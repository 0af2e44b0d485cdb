package com.mivenix.farosh.libs.qualifiers;

import javax.inject.Qualifier;

/**
 * Helps dependency inject config key-value store.
 */
@Qualifier
public @interface ConfigPreference {}
