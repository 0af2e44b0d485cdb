package com.mivenix.farosh.libs.qualifiers;

import com.mivenix.farosh.libs.FragmentViewModel;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an {@link android.app.Fragment} or {@link androidx.fragment.app.Fragment} as dependent on
 * a {@link FragmentViewModel}. This indicates to developers that they do not need to instantiate
 * the view model, just retrieve it from the fragment.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresFragmentViewModel {
  /**
   * The view model class the fragment retrieves instead of instantiating; retained at runtime and
   * inherited by fragment subclasses.
   */
  Class<? extends FragmentViewModel> value();
}
