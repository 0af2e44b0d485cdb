/*
 * Carries a new name and the session id it applies to, in public fields, built through create.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class RecordRenameEvent {

  public String name;

  public long sessionId;

  private RecordRenameEvent(String name, long sessionId){
    this.name = name;
    this.sessionId = sessionId;
  }

  public static RecordRenameEvent create(String name, long sessionId){
    return new RecordRenameEvent(name, sessionId);
  }
}
