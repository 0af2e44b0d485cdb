/*
 * Connects DeviceCacheActivity to its layout: each bound field is looked up by id in the source
 * view and cast to its type. Four views get debounced click listeners that call the activity's
 * handlers for manage, sync, delete and the hint. The listener views are kept so unbind can detach
 * them; unbind also nulls every bound field and may run only once.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.SortTabLayout;

public final class DeviceCacheActivity_ViewBinding implements Unbinder {
    private DeviceCacheActivity target;

    private View manageTextView;
    private View syncView;
    private View deleteView;
    private View cacheMessageView;

    @UiThread
    public DeviceCacheActivity_ViewBinding(DeviceCacheActivity target) {
        // Without an explicit source view, lookups run against the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceCacheActivity_ViewBinding(final DeviceCacheActivity target, View source) {
        this.target = target;

        // Each required lookup throws, naming the quoted field, when the view is missing or has
        // the wrong type.
        target.catchText = Utils.findRequiredViewAsType(source, R.id.catch_text, "field 'catchText'", TextView.class);
        target.catchTabLayout = Utils.findRequiredViewAsType(source, R.id.catch_tab_layout, "field 'catchTabLayout'", SortTabLayout.class);
        target.catchViewPager = Utils.findRequiredViewAsType(source, R.id.catch_view_pager, "field 'catchViewPager'", ViewPager.class);
        target.manageLayout = Utils.findRequiredViewAsType(source, R.id.manage_layout, "field 'manageLayout'", LinearLayout.class);

        // One lookup serves both the field and the click handler; the view is kept in
        // manageTextView so unbind can remove its listener.
        View view = Utils.findRequiredView(source, R.id.manage_text, "field 'manageText' and method 'changeToManage'");
        target.manageText = Utils.castView(view, R.id.manage_text, "field 'manageText'", TextView.class);
        manageTextView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap runs the handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeToManage();
            }
        });

        view = Utils.findRequiredView(source, R.id.sync, "field 'syncText' and method 'syncAction'");
        target.syncText = Utils.castView(view, R.id.sync, "field 'syncText'", TextView.class);
        syncView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.syncAction();
            }
        });

        view = Utils.findRequiredView(source, R.id.delete, "field 'deleteText' and method 'deleteAction'");
        target.deleteText = Utils.castView(view, R.id.delete, "field 'deleteText'", TextView.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteAction();
            }
        });

        // cache_message_layout has no field, only a click handler.
        view = Utils.findRequiredView(source, R.id.cache_message_layout, "method 'showHintDialog'");
        cacheMessageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showHintDialog();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceCacheActivity target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.catchText = null;
        target.catchTabLayout = null;
        target.catchViewPager = null;
        target.manageLayout = null;
        target.manageText = null;
        target.syncText = null;
        target.deleteText = null;

        // Listeners are removed before the references are dropped, so these views stop calling
        // into the activity.
        manageTextView.setOnClickListener(null);
        manageTextView = null;
        syncView.setOnClickListener(null);
        syncView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        cacheMessageView.setOnClickListener(null);
        cacheMessageView = null;
    }
}
