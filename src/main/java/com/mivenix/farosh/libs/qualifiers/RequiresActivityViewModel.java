package com.mivenix.farosh.libs.qualifiers;

import com.mivenix.farosh.libs.ActivityViewModel;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an {@link AppCompatActivity} as dependent on an {@link ActivityViewModel}. This
 * indicates to developers that they do not need to instantiate the view model, just retrieve
 * it from the activity.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresActivityViewModel {
  /**
   * The view model class the activity retrieves instead of instantiating; inherited, so subclasses
   * share it unless they redeclare it.
   */
  Class<? extends ActivityViewModel> value();
}
