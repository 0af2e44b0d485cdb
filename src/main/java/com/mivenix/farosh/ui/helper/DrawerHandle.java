/*
 * Adds a tab view beside a DrawerLayout drawer and keeps it in step with that drawer. attach
 * checks the drawer's parent. The constructor then inflates the handle into the activity's content
 * frame, pins it to the drawer's side, wires its tap and registers itself as a drawer listener.
 * Slide callbacks move the handle sideways by the drawer's visible width, and open and close
 * callbacks go to the optional listener.
 */
package com.mivenix.farosh.ui.helper;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A handle shown at the edge of the screen for a drawer of a DrawerLayout: it moves with the
 * drawer as it slides, a tap on it opens or closes the drawer, and the listener hears when the
 * drawer has opened or closed. The handle sits at offset (0..1) of the screen's height.
 */
public class DrawerHandle implements DrawerLayout.DrawerListener {

    public interface OnDrawerListener {
        void open(View handleLayout);

        void close(View handleLayout);
    }

    private final DrawerLayout drawerLayout;
    private final View drawer;
    private final View handle;
    private final float verticalOffset;
    private final boolean fromEnd;
    private final OnDrawerListener listener;

    private DrawerHandle(final DrawerLayout drawerLayout, final View drawer, @LayoutRes int handleLayout,
                         final float verticalOffset, final OnDrawerListener listener) {
        this.drawerLayout = drawerLayout;
        this.drawer = drawer;
        this.verticalOffset = verticalOffset;
        this.listener = listener;

        final int gravity = ((DrawerLayout.LayoutParams) drawer.getLayoutParams()).gravity;
        // Gravity is resolved with the layout direction, so START becomes RIGHT in a right-to-left
        // layout. fromEnd then picks the handle's side and the sign of its slide.
        this.fromEnd = (GravityCompat.getAbsoluteGravity(gravity, drawerLayout.getLayoutDirection()) & Gravity.RIGHT) == Gravity.RIGHT;

        final ViewGroup root = drawerLayout.getRootView().findViewById(android.R.id.content);
        this.handle = LayoutInflater.from(drawerLayout.getContext()).inflate(handleLayout, root, false);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                (this.fromEnd ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        root.addView(this.handle, params);

        this.handle.setOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(drawer)) {
                drawerLayout.closeDrawer(drawer);
            } else {
                drawerLayout.openDrawer(drawer);
            }
        });
        drawerLayout.addDrawerListener(this);
        // Sizes are zero until layout, so placement waits for a posted run. That run also places
        // the handle for a drawer that is already open, where slide offset 1 moves it by the
        // drawer's full width.
        root.post(() -> {
            placeVertically(root);
            onDrawerSlide(drawer, drawerLayout.isDrawerOpen(drawer) ? 1f : 0f);
        });
    }

    /**
     * The drawer must be a direct child of a DrawerLayout.
     */
    public static DrawerHandle attach(final @NonNull View drawer, @LayoutRes int handleLayout, float verticalOffset,
                                      final OnDrawerListener listener) {
        if (!(drawer.getParent() instanceof DrawerLayout)) {
            throw new IllegalArgumentException("The drawer must be a direct child of a DrawerLayout");
        }
        return new DrawerHandle((DrawerLayout) drawer.getParent(), drawer, handleLayout, verticalOffset, listener);
    }

    private void placeVertically(final ViewGroup root) {
        // The handle's top is the free height times the offset: a root 1000 px tall, a handle 100
        // px tall and offset 0.5 give 450 px. A negative result is clamped to 0.
        final float top = (root.getHeight() - this.handle.getHeight()) * this.verticalOffset;
        this.handle.setTranslationY(Math.max(0f, top));
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // Other drawers in the same layout also report here, so only this drawer moves the handle.
        if (drawerView != this.drawer) return;
        // Example: a 300 px drawer at slide 0.5 shifts the handle 150 px, to the right for a left
        // drawer and to the left (-150) for a right one.
        final float shift = this.drawer.getWidth() * slideOffset;
        this.handle.setTranslationX(this.fromEnd ? -shift : shift);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        if (drawerView == this.drawer && this.listener != null) this.listener.open(this.handle);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        if (drawerView == this.drawer && this.listener != null) this.listener.close(this.handle);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
