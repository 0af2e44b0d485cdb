package com.mivenix.farosh.libs.qualifiers;

import javax.inject.Qualifier;

/**
 * Identifies a {@link String} as being a web endpoint.
 */
@Qualifier
public @interface WebEndpoint {}
