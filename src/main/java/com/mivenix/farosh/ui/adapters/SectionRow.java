/*
 * Immutable address of a row in a sectioned list: a section index paired with the row's index
 * within that section.
 */
package com.mivenix.farosh.ui.adapters;

/**
 * Position of a row inside a sectioned list: the section it belongs to and its index there.
 */
public final class SectionRow {
  private final int section;
  private final int row;

  public SectionRow(final int section, final int row) {
    this.section = section;
    this.row = row;
  }

  public int section() {
    return this.section;
  }

  public int row() {
    return this.row;
  }
}
