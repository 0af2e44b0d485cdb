package com.mivenix.farosh.libs.qualifiers;

import javax.inject.Qualifier;

/**
 * Identifies a {@link String} as being the package name.
 */
@Qualifier
public @interface PackageNameString {}
