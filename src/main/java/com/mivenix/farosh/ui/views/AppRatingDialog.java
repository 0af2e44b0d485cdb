/*
 * The only setup is that the application's component fills the redPlum field during construction.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.RedPlum;

import javax.inject.Inject;

/**
 * A dialog that gets the app's tracking client from the graph when it is made.
 */
public final class AppRatingDialog extends AppCompatDialog {
  /**
   * Package-private so that the members injector in this package can assign it.
   */
  @Inject RedPlum redPlum;

  public AppRatingDialog(final @NonNull Context context) {
    super(context);
    ((FaroshApplication) context.getApplicationContext()).component().inject(this);
  }
}
