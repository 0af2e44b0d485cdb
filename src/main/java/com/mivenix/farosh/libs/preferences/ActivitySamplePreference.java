package com.mivenix.farosh.libs.preferences;

import javax.inject.Qualifier;

/**
 * An annotation that helps dependency inject distinct instances of {@link BooleanPreferenceType}
 * that each wrap a preference for each sample [activity] that has been viewed.
 */
@Qualifier
public @interface ActivitySamplePreference {}
