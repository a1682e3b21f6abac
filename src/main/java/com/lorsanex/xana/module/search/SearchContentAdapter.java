/*
 * Binds saved search strings to rows. Every row but the last shows a numbered entry with a delete
 * icon, and the last row shows only a "delete all" control. Both clicks call back into
 * SearchActivity by casting the context, so the adapter only works when it is created with that
 * activity.
 */
package com.lorsanex.xana.module.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.view.BaseRecyclerAdapter;

import java.util.List;

public class SearchContentAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, String> {
    private Context mContext ;
    protected List<String> mListItems;
    public SearchContentAdapter(
            Context context,List<String> list) {
        super(list);
        this.mContext = context;
        setDataList(list);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater,
            ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_search_content,
                parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder,
            final int position, List<String> dataList) {

        ViewHolder viewHolder = (ViewHolder) holder;
        final String content = dataList.get(position);
        // Numbering starts at 1: position 0 with "news" shows "1、news". The final row is taken to
        // be the clear-all entry.
        if (position < dataList.size() - 1) {
            viewHolder.mTitle.setText((position + 1 ) + "、" + content);
            viewHolder.mTitle.setVisibility(View.VISIBLE);
            viewHolder.mDelete.setVisibility(View.VISIBLE);
            viewHolder.mDeleteAll.setVisibility(View.GONE);
        }else {
            viewHolder.mTitle.setVisibility(View.GONE);
            viewHolder.mDelete.setVisibility(View.GONE);
            viewHolder.mDeleteAll.setVisibility(View.VISIBLE);
        }
        viewHolder.mDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchActivity)mContext).deleteAllHistory();
            }
        });

        viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除某个搜索历史记录
                ((SearchActivity)mContext).deleteSingHistory(position,content);
            }
        });
    }

    /**
     * Clears the base class's data list directly; callers must notify the adapter themselves.
     */
    public void clearData() {
        mDataList.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout; onBindViewHolder tells the rows apart by their position.
        return 0;
    }

    public class ViewHolder extends BaseRecyclerViewHolder {

        public TextView mTitle;
        private ImageView mDelete;
        public TextView mDeleteAll;

        protected ViewHolder(View mView) {
            super(mView);

            // The views are found once per holder and reused each time the row is bound again.
            mTitle = (TextView) findView(R.id.search_content);
            mDelete = (ImageView) findView(R.id.iv_delete);
            mDeleteAll = (TextView) findView(R.id.delete_all);
        }
    }

}
