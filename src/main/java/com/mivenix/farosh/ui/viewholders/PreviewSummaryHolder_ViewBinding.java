/*
 * Fills the five @BindView fields of PreviewSummaryHolder (two text views, the FaroshWebView and
 * two linear layouts) from the source view, and nulls them on unbind. Each lookup uses
 * Utils.findRequiredViewAsType, which throws with the quoted field name if the id is absent or the
 * view has another class. A layout change must therefore keep these ids and types.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.FaroshWebView;

public class PreviewSummaryHolder_ViewBinding implements Unbinder {
    private PreviewSummaryHolder target;

    @UiThread
    public PreviewSummaryHolder_ViewBinding(PreviewSummaryHolder target, View source) {
        this.target = target;

        target.headView = Utils.findRequiredViewAsType(source, R.id.preview_todo_owner, "field 'headView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.preview_todo_time, "field 'timeView'", TextView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.preview_todo_content, "field 'contentView'", FaroshWebView.class);
        target.personLayout = Utils.findRequiredViewAsType(source, R.id.layout_person, "field 'personLayout'", LinearLayout.class);
        target.timeLayout = Utils.findRequiredViewAsType(source, R.id.layout_time, "field 'timeLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PreviewSummaryHolder target = this.target;
        // The target reference is cleared before the fields, so a second unbind call throws
        // instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headView = null;
        target.timeView = null;
        target.contentView = null;
        target.personLayout = null;
        target.timeLayout = null;
    }
}
