/*
 * Base for tracking clients. track flattens a message into a property map and hands it to the
 * subclass's trackMessage; defaultProperties supplies an empty map unless overridden.
 */
package com.mivenix.farosh.libs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public abstract class TrackingClientType {

  /**
   * A null message is ignored. Custom entries are added after page, category and event, so a
   * custom key with one of those names replaces it.
   */
  public final void track(final @Nullable RedPlum.Message message) {
    if (message == null) {
      return;
    }

    final Map<String, Object> newProperties = new HashMap<>();

    newProperties.put("page", message.getPage());
    newProperties.put("category", message.getCategory());
    newProperties.put("event", message.getEvent());

    final Map<String, String> custom = message.getCustom();
    if (custom != null) {
      newProperties.putAll(custom);
    }

    trackMessage(newProperties);
  }

  public abstract void trackMessage(final @NonNull Map<String, Object> properties);

  @NonNull
  public Map<String, Object> defaultProperties() {
    return new HashMap<>();
  }
}
