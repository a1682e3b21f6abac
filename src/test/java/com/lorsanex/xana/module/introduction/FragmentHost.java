package com.lorsanex.xana.module.introduction;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.model.TrendColumnData;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test support for the scene pages: a host screen, channels, and reading the views. */
public final class FragmentHost {

    private FragmentHost() {
    }

    /** Starts the stand-in and shows the fragment in a new screen. */
    public static FragmentActivity host(Fragment f) {
        // TestUtil.host returns the screen's controller, and get gives its activity.
        FragmentActivity activity = TestUtil.host(f).get();
        // Lays the views out so callers can read them right away.
        frames();
        return activity;
    }

    /**
     * Only the option id is set; every other field of the channel is left as constructed.
     */
    public static TrendColumnData channel(String id) {
        TrendColumnData c = new TrendColumnData();
        c.setOptionId(id);
        return c;
    }

    /** Runs pending layout passes. */
    public static void frames() {
        // Runs main-looper tasks due within 50 ms; anything posted for later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts of all TextViews under root, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A TextView counts only when visible itself, but children of a hidden group are still
        // walked.
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The row view of an adapter position, scrolled into sight. */
    public static View row(RecyclerView list, int position) {
        // findViewByPosition returns null for a position that is not laid out, hence the scroll
        // and layout pass first.
        list.scrollToPosition(position);
        frames();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The screen the app started last, checked to be the given class. */
    public static Intent started(FragmentActivity activity, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each call checks one start and a second
        // call for the same start fails.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A missing start reports "got null".
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + next);
        }
        return next;
    }
}
