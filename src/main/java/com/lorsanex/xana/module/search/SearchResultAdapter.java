/*
 * Binds search results into a RecyclerView through RecyclerWrapAdapter, adding its header and
 * footer counts to the item count. The adapter holds the caller's list by reference: setItemList
 * stores it, getItemList hands it back for appending, and clearData empties it in place. Tapping a
 * row opens BaseNewsContentActivity with the item's ID, title, first origin URL and title image.
 * setKeyWords splits the search text into the words that changeColor marks in red.
 */
package com.lorsanex.xana.module.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.model.SearchResult;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultAdapter extends RecyclerWrapAdapter {
    /**
     * Stored as given, not copied, so items a caller appends through getItemList show up here
     * after notifyDataSetChanged; the one-argument constructor leaves it null until setItemList is
     * called.
     */
    protected List<SearchResult> mListItems;

    protected LayoutInflater m_inflater;

    private Context mContext;

    /**
     * Space-separated words of the last search text, filled by setKeyWords.
     */
    private String[] mKeyWords;

    public SearchResultAdapter(Context context) {
        this.mContext = context;
        this.m_inflater = LayoutInflater.from(this.mContext);
    }

    public SearchResultAdapter(Context context, List<SearchResult> itemList) {
        this.mContext = context;
        this.m_inflater = LayoutInflater.from(this.mContext);
        this.setItemList(itemList);
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final SearchResult infor = mListItems.get(position);
        holder.tvTitle.setText(infor.getTitle());
        holder.tvTime.setText(infor.getReleaseDate());

        // The listener captures this row's item; a row whose origin URL list is null or empty, or
        // whose first URL is empty, does nothing when tapped.
        holder.layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infor.getOriginUrl() != null && infor.getOriginUrl().size() > 0 && !TextUtils.isEmpty(infor.getOriginUrl().get(0))) {
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", infor.getFileUuid());
                    intent.putExtra("Title", infor.getTitle());
                    intent.putExtra("LinkUrl", infor.getOriginUrl().get(0));
                    intent.putExtra("picLink", infor.getTitleImg());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, with no headers, one footer and 10 results the list reports 11 rows.
        return getHeadersCount() + getFootersCount() + mListItems.size();
    }

    public void setKeyWords(String keyWords) {
        // Splits on single spaces, so "new town" gives two words; keyWords must not be null.
        mKeyWords = keyWords.split(" ");
    }

    public void setItemList(List<SearchResult> itemList) {
        this.mListItems = itemList;
    }

    public List<SearchResult> getItemList() {
        return this.mListItems;
    }

    public void clearData() {
        // Empties the list object the adapter holds, which is the same one the caller supplied.
        mListItems.clear();
    }

    private SpannableString changeColor(String text) {

        SpannableString spannable = new SpannableString(text);

        for (int i = 0; i < mKeyWords.length; i++) {
            // Each word is compiled as a regular expression, so characters such as '.' or '*' act
            // as pattern syntax; every match of every word gets its own red span.
            Pattern pattern = Pattern.compile(mKeyWords[i]);
            Matcher matcher = pattern.matcher(spannable);

            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();

                spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Looks up the row's container, title and time views once per inflated row through the base
     * holder's findView.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RelativeLayout layout_content;
        TextView tvTitle;
        TextView tvTime;

        protected ViewHolder(View mView) {
            super(mView);
            layout_content = (RelativeLayout) findView(R.id.layout);
            tvTitle = (TextView) findView(R.id.textview_search_title);
            tvTime = (TextView) findView(R.id.textview_search_time);
        }
    }
}
