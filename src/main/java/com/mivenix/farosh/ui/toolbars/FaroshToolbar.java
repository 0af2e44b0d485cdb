/*
 * A Toolbar that sends titles to an optional title text view and back clicks to the activity it
 * runs in. ButterKnife fills titleTextView when a plain instance finishes inflating. Until then,
 * or if the layout has no such view, titles go to the Toolbar's own title.
 */
package com.mivenix.farosh.ui.toolbars;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.mivenix.farosh.libs.BaseActivity;

/**
 * The app's toolbar. Its optional children are a title (toolbar_title) and back / close buttons
 * (back_button, close_button) that go back in the hosting activity. Without a title child the
 * title is shown by the Toolbar itself.
 */
public class FaroshToolbar extends Toolbar {
    /**
     * Stays null until binding, including while the Toolbar constructor applies any title
     * attribute, so that title lands on the base Toolbar.
     */
    @Nullable TextView titleTextView;

    public FaroshToolbar(@NonNull Context context) {
        super(context);
    }

    public FaroshToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FaroshToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Subclasses bind themselves (their binding includes this one), so only a plain toolbar
        // binds here.
        if (getClass() == FaroshToolbar.class) {
            ButterKnife.bind(this);
        }
    }

    /**
     * Goes back in the hosting activity.
     */
    protected void backButtonClick() {
        final Activity activity = activity();
        // A BaseActivity gets its own back(), any other activity gets onBackPressed, and with no
        // activity found the click does nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).back();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the string and goes through the CharSequence overload, so the title view is
        // used when it is present.
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        if (this.titleTextView != null) {
            this.titleTextView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    private @Nullable Activity activity() {
        Context context = getContext();
        // A view's context may be a wrapper such as a theme wrapper, so base contexts are
        // unwrapped until an Activity appears; a chain without one yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
