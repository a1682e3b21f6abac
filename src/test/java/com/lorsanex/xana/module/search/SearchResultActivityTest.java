package com.lorsanex.xana.module.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Test
    public void startedWithKeywordsListsTheChineseResults() {
        TestUtil.server();
        // the code's fixed address goes, like every http:// request, through the proxy to the stand-in
        Intent intent = new Intent(AppApplication.getInstance(), SearchResultActivity.class).putExtra("mKeyWords", "白洋淀");
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        assertEquals("白洋淀", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());

        RecyclerView list = ((SwipeRecyclerView) activity.findViewById(R.id.listview_search_result)).getListView();
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 8 + 1);
        assertEquals("白洋淀荷花 Lotus on Baiyangdian", ((SearchResultAdapter) list.getAdapter()).getItemList().get(0).getTitle());
    }
}
