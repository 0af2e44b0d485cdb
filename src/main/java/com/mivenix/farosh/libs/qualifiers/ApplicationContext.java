package com.mivenix.farosh.libs.qualifiers;

import javax.inject.Qualifier;

/**
 * Marks a {@link Context} as being the application, and not the activity, context.
 */
@Qualifier
public @interface ApplicationContext {}
