package com.mivenix.farosh.libs.qualifiers;

import javax.inject.Qualifier;

/**
 * Helps dependency inject refresh token {@link StringPreferenceType}.
 */
@Qualifier
public @interface RefreshTokenPreference {}
