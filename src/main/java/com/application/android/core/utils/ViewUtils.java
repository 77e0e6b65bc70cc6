package com.application.android.core.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A collection of utility methods, that provide the ability to
 * marginally clean up the UI coding
 *
 */
public class ViewUtils {

    /**
     * Helper constants used in view code
     */
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Method to create a new layout parameters object
     * @param aWidth    The width
     * @param aHeight   The height
     * @return          A {@link ViewGroup.LayoutParams} object
     */
    public static ViewGroup.LayoutParams layoutParams(int aWidth, int aHeight) {
        return new ViewGroup.LayoutParams(aWidth, aHeight);
    }

    /**
     * Methods that will inflate a view from a layout resource
     * @param aResourceId   The identifier for the view
     * @param aRoot         The layout
     * @return              A newly created view
     */
    public static View inflateView(int aResourceId, ViewGroup aRoot) {
        LayoutInflater linflater = (LayoutInflater) aRoot.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, aRoot only supplies the layout params; the caller must add the
        // returned view itself.
        return linflater.inflate(aResourceId, aRoot, false);
    }

    /**
     * A method to inflate a layout resource into a layout
     * @param aResourceId   The resource identifier
     * @param aRoot         The layout
     */
    public static void inflateIntoLayout(int aResourceId, ViewGroup aRoot){
        // Unlike inflateView, this attaches the inflated view to aRoot.
        ViewGroup.inflate(aRoot.getContext(), aResourceId, aRoot);
    }

    /**
     * A method that will get the width of a view
     * @param aView The view to measure
     * @return      The measured width
     */
    public static int getWidth(View aView) {
        // UNSPECIFIED lets the view report its preferred width with no parent limit, so the result
        // can differ from its width after layout.
        final int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // This replaces the view's stored measured size.
        aView.measure(w, h);

        return aView.getMeasuredWidth();
    }
}
