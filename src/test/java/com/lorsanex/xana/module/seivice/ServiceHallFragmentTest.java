/*
 * Hosts the service hall fragment in an activity from TestUtil and reads its grid cells through
 * the adapter. It checks the cell titles in order, the first cell's icon resource, and that
 * clicking a cell starts the single-list screen with that cell's title and channel.
 */
package com.lorsanex.xana.module.seivice;

import static com.lorsanex.xana.CommonSingleActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceHallFragmentTest {

    @BeforeClass
    public static void startServer() {
        // One server start serves every test in the class.
        TestUtil.server();
    }

    @Test
    public void englishServiceGridWithItsIconsOpensAList() {
        FragmentActivity host = TestUtil.host(new ServiceHallFragment()).get();
        GridView grid = (GridView) host.findViewById(R.id.mechanism_gridview);
        // The adapter is only set once the grid's data has arrived.
        TestUtil.waitFor(() -> grid.getAdapter() != null);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh cell, so the cells can be read
            // without the grid being laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.service_grid_title)).getText().toString());
            if (i == 0) {
                ImageView icon = (ImageView) cell.findViewById(R.id.service_grid_image);
                // getCreatedFromResId shows which resource the drawable was built from.
                assertEquals(R.mipmap.convenience_button_jtcx, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        // "Visa" has no key and is left out
        assertEquals(Arrays.asList("Transportation", "Dining", "Hotels", "Shopping", "Education",
                "Health Care", "Attractions", "Investment", "Weather"), titles);

        // Position 5 is "Health Care" in the title list above, counting from 0 at
        // "Transportation".
        grid.performItemClick(grid, 5, 5);
        Intent list = started(host, CommonSingleActivity.class);
        assertEquals("Health Care", list.getStringExtra("acTitle"));
        assertEquals("11170806", list.getStringExtra("channelAddress"));
    }
}
