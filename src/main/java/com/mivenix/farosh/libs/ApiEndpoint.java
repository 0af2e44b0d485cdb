/*
 * Reads the base URL from a system property on every call and moves absolute addresses onto that
 * same scheme, host and port.
 */
package com.mivenix.farosh.libs;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;

/**
 * The REST endpoint. Its base URL is a setting read when the graph is built: the system property
 * {@link #PROPERTY}, which a run sets to the backend on this machine; unset, it is
 * {@link #DEFAULT_URL}.
 */
public enum ApiEndpoint {
  PRODUCTION;

  public static final String PROPERTY = "farosh.api.endpoint";
  public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

  /**
   * The base URL; it always ends with "/", since the service paths are relative.
   */
  public @NonNull String url() {
    final String url = System.getProperty(PROPERTY, DEFAULT_URL);
    // A later change to the property applies to the next call; a value without a trailing slash
    // gets one appended.
    return url.endsWith("/") ? url : url + "/";
  }

  /**
   * The same address with scheme, host and port of this endpoint: absolute addresses named in the
   * code (tracking, audio) are served by the same machine as the endpoint.
   */
  public @NonNull HttpUrl local(final @NonNull HttpUrl url) {
    final HttpUrl base = HttpUrl.get(url());
    // The path, query and fragment of the given address are kept. HttpUrl.get throws if the
    // configured value isn't an http or https URL.
    return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
  }
}
