package expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Helper which keeps track of the expanded state of an {@link Expandable} class.
 */
public final class ExpandableHelper {
    private final View view;
    private boolean expanded = false;
    private int expandedComponentIdHint = 0;

    public ExpandableHelper(Expandable view) {
        // Throws ClassCastException unless the Expandable is also a View.
        this.view = (View) view;
    }

    /**
     * Returns whether the state changed. A change is told to the parent, as a restore is.
     */
    public boolean setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return false;
        }
        this.expanded = expanded;
        notifyParentLayout();
        return true;
    }

    /**
     * Only a CoordinatorLayout parent is told about the change. Any other parent, or no parent, is
     * ignored.
     */
    private void notifyParentLayout() {
        ViewParent parent = view.getParent();
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).p(view);
        }
    }

    /**
     * Component id provided by the container which this Expandable was expanded from.
     */
    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Missing keys restore as collapsed with hint 0. The parent is notified only when the restored
     * state is expanded.
     */
    public void restoreState(Bundle bundle) {
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint =
                bundle.getInt("expandedComponentIdHint", 0);
        if (expanded) {
            notifyParentLayout();
        }
    }

    /**
     * Keys must match the ones read in restoreState.
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);
        return bundle;
    }

    /**
     * Sets the component id that this Expandable is expanding from.
     */
    public void setExpandedComponentIdHint(int expandedComponentIdHint) {
        this.expandedComponentIdHint = expandedComponentIdHint;
    }
}
