/*
 * Unit checks of two small view pieces used by an image list. Square views size their height from
 * their measured width, and RecyclerViewHolder caches child views by id and offers chained
 * setters. Both run on the application context without an activity.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quasaTra.adapter.RecyclerViewHolder;
import com.quasaTra.view.SquareFrameLayout;
import com.quasaTra.view.SquareImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image list's holder and square views. */
@RunWith(RobolectricTestRunner.class)
public class PiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void squareViewsTakeTheirWidthAsHeight() {
        // Width and height are both EXACTLY but differ, so a height of 300 can only come from the
        // width.
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        View[] views = {new SquareImageView(context), new SquareFrameLayout(context)};
        for (View view : views) {
            view.measure(width, height);
            assertEquals(300, view.getMeasuredWidth());
            assertEquals(300, view.getMeasuredHeight());
        }
    }

    @Test
    public void holderFindsEachChildOnceAndBindsIt() {
        FrameLayout item = new FrameLayout(context);
        TextView name = new TextView(context);
        name.setId(101);
        item.addView(name);
        RecyclerViewHolder holder = new RecyclerViewHolder(item);
        // The first lookup finds the child under the item and keeps it for later calls.
        assertSame(name, holder.getView(101));
        item.removeView(name);
        // found once: still the same view after it left the item
        holder.setText(101, "photo_1.jpg").setVisibility(101, false);
        assertEquals("photo_1.jpg", name.getText().toString());
        assertEquals(View.GONE, name.getVisibility());
        // true shows the view and false hides it as GONE, not INVISIBLE.
        holder.setVisibility(101, true);
        assertEquals(View.VISIBLE, name.getVisibility());

        final boolean[] clicked = {false};
        // The holder's listener is set on the item view itself, so clicking the item fires it.
        holder.setOnClickListener(v -> clicked[0] = true);
        item.performClick();
        assertTrue(clicked[0]);
    }
}
