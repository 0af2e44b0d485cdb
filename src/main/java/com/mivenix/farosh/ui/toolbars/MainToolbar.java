/*
 * Main screen toolbar with a menu button that opens the navigation drawer and a help button that
 * shows a popup menu. Views and click handlers are attached by Butterknife once the layout has
 * inflated.
 */
package com.mivenix.farosh.ui.toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.views.MainPopupMenu;

public final class MainToolbar extends FaroshToolbar {
  @BindView(R.id.menu_button)
  TextView menuButton;
  @BindView(R.id.help_button)
  ImageButton helpButton;

  private RedPlum plum;

  public MainToolbar(@NonNull Context context) {
    super(context);

  }

  public MainToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public MainToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding must wait until the child views exist; the matching binding requires both buttons
    // and throws if either is missing.
    ButterKnife.bind(this);

  }

  @OnClick(R.id.menu_button)
  protected void menuButtonClick() {
    // Assumes the toolbar's context is a MainActivity; any other context makes this cast throw
    // ClassCastException.
    MainActivity context = (MainActivity)getContext();
    context.discoveryLayout().openDrawer(Gravity.START);
  }

  @OnClick(R.id.help_button)
  protected void helpButtonClick() {
    // The popup is anchored to the help button so it appears next to it.
    MainPopupMenu popupMenu = new MainPopupMenu(getContext(), helpButton);
    popupMenu.show();
  }
}
