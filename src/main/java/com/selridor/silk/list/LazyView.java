/*
 * Wraps an inflated layout in a new FrameLayout that callers can place anywhere, and reports
 * visibility changes. setVisible forwards only real changes to onVisible or onInvisible, which
 * subclasses may override; the base versions only log.
 */
package com.selridor.silk.list;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import static com.selridor.silk.util.Logger.logInfo;

public abstract class LazyView {

    private final ViewGroup container;

    private View contentView;

    private boolean isVisible = false;

    public LazyView(Context context, @LayoutRes int contentLayoutRes) {
        container = new FrameLayout(context);
        // Inflated against the container for its layout params but not attached, then added
        // explicitly as the container's only child.
        contentView = LayoutInflater.from(context).inflate(contentLayoutRes, container, false);
        container.addView(contentView);
    }

    public final <T extends View> T findView(@IdRes int id) {
        return (T) container.findViewById(id);
    }

    public <T extends ViewGroup> T getContainer() {
        return (T) container;
    }

    public final void setVisible(boolean visible) {
        // The flag starts false, so setVisible(false) before any setVisible(true) does nothing,
        // and repeating the current value is ignored.
        if (visible == this.isVisible) return;
        this.isVisible = visible;
        if (visible) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    public Context getContext(){
        return container.getContext();
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public void onVisible() {
        logInfo(getName() + " onVisible");

    }

    public void onInvisible() {
        logInfo(getName() + " onInVisible");
    }



}
