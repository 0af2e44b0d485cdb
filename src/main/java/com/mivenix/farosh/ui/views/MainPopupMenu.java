/*
 * Shows a popup menu whose item ids are view ids in the hosting activity; choosing an item finds
 * the view with that id and clicks it, so each entry repeats an action already wired to that view.
 */
package com.mivenix.farosh.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.mivenix.farosh.R;

/**
 * The home toolbar's help menu: the instruction and feedback entries of the home screen's drawer,
 * which it triggers.
 */
public class MainPopupMenu extends PopupMenu {

    public MainPopupMenu(final @NonNull Context context, final @NonNull View anchor) {
        super(context, anchor);
        inflate(R.menu.main_popup_menu);
        setOnMenuItemClickListener(item -> {
            // The activity is looked up at click time, through any wrapping contexts. When no view
            // matches, the listener returns false so the popup's default handling runs.
            final Activity activity = activity(context);
            final View target = activity == null ? null : activity.findViewById(item.getItemId());
            if (target == null) return false;
            target.performClick();
            return true;
        });
    }

    private static Activity activity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; reaching a context that is not
        // a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
