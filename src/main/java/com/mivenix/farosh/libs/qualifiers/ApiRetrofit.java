package com.mivenix.farosh.libs.qualifiers;

import javax.inject.Qualifier;

/**
 * Identifies a {@link retrofit2.Retrofit} object that corresponds to the JSON API.
 */
@Qualifier
public @interface ApiRetrofit {}
