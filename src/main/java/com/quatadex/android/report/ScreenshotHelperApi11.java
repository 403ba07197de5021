/*
 * Extends the screenshot helper by swapping every TextureView under the root for a
 * TextureViewWrapper during capture and putting the originals back afterwards. Each swap finds the
 * view's child index in its parent and puts the replacement in that same slot, so sibling order
 * survives the round trip. Each wrapper is laid out at the view's bounds before it is inserted.
 * The base helper's takeScreenshot calls the prepare method before drawing and the remove method
 * after.
 */
package com.quatadex.android.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.android.ui.util.TextureViewWrapper;
import com.quatadex.android.util.SystemMy;

import java.util.List;

public class ScreenshotHelperApi11 extends ScreenshotHelper
{
    public ScreenshotHelperApi11(Context context)
    {
        super(context);

    }

    @SuppressLint("NewApi")
    private void prepareTextureViewWrapper(TextureView view)
    {
        final TextureViewWrapper wrapper = new TextureViewWrapper(view.getContext());
        wrapper.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        final ViewGroup parent = (ViewGroup) (view).getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View pView = parent.getChildAt(i);
            if (pView.equals(view))
            {
                wrapper.setView(view);
                parent.removeView(view);
                // Inserting at i puts the wrapper where the TextureView sat among its siblings.
                parent.addView(wrapper, i);
                break;
            }
        }
    }

    private void removeTextureViewWrapper(TextureViewWrapper wrapper)
    {
        final ViewGroup parent = (ViewGroup) wrapper.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View pView = parent.getChildAt(i);
            if (pView.equals(wrapper))
            {
                parent.removeView(wrapper);

                // The TextureView goes back into the slot the wrapper held.
                parent.addView(wrapper.getView(), i);

                break;
            }
        }
        wrapper.recycle();
    }

    @Override
    @SuppressLint("NewApi")
    void prepareTextureViewWrappers(View rootView)
    {
        final List textureViews = SystemMy.findViewsByClass(rootView, TextureView.class);
        for (Object v : textureViews)
        {
            prepareTextureViewWrapper((TextureView) v);
        }
    }

    @Override
    void removeTextureViewWrappers(View rootView)
    {
        // Searches for wrappers rather than TextureViews, so only views that the prepare step
        // swapped are restored.
        final List textureViewWrappers = SystemMy.findViewsByClass(rootView, TextureViewWrapper.class);
        for (Object v : textureViewWrappers)
        {
            removeTextureViewWrapper((TextureViewWrapper) v);
        }
    }
}
