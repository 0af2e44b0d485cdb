package com.mivenix.farosh.libs.qualifiers;

import javax.inject.Qualifier;

/**
 * Helps dependency inject access token {@link StringPreferenceType}.
 */
@Qualifier
public @interface AccessTokenPreference {}
