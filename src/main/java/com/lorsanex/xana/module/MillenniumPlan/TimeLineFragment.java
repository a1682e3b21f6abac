/*
 * Shows one channel's articles as a paged list with pull-to-refresh and a load-more footer. A
 * refresh goes back to page 1 and replaces the rows, and a load-more requests m_pageNum and
 * appends. Both go through one reply handler that reads m_mode to tell which case applies.
 * m_pageNum moves forward only after a non-empty page. The channel comes from
 * setNewsHomeChannelBean or the "newsBean" argument, and setNetQuene must supply the queue before
 * the view is first built, because that build sends the first refresh. The view is cached and
 * detached from its old parent whenever it is reused.
 */
package com.lorsanex.xana.module.MillenniumPlan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.MillenniumPlan.adapter.TimeLineAdapter;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.net.NetStateConect;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CustomLoadView;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class TimeLineFragment extends BaseSectionFragment implements View.OnClickListener, SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private View mView;
    /**
     * Set by init to the most recently built instance.
     */
    public static TimeLineFragment newsFragment;
    private SwipeRecyclerView mList;
    private Context mContext;
    private ImageView mReLoad;
    private TimeLineAdapter mAdapter;
    private List<NewsContentSection> listItems = new ArrayList<NewsContentSection>();
    private RelativeLayout noContent;
    private RequestQueue mQueue;
    /**
     * The next page to request, starting at 1. After a refresh that returns rows, it is 2.
     */
    private int m_pageNum = 1;
    private int mPageSize = 15;
    /**
     * Set to REFRESH or LOAD_MORE just before each request and never set back to WAIT, so after a
     * reply it keeps the last request's mode.
     */
    private int m_mode = WAIT;
    public static final int WAIT = 0;
    public static final int REFRESH = 1;
    public static final int LOAD_MORE = 2;
    private CustomLoadView mLoading;
    /**
     * True while the full-screen progress is showing. The first reply, error or offline check
     * dismisses it and clears the flag.
     */
    private boolean isFistLoading = false;
    private long end;
    /**
     * Set only when the view is first built. Each reply logs the time elapsed since then.
     */
    private long start;
    private String url;
    private View horizLine;
    /**
     * Must be set before any request, because its option id forms the query URL.
     */
    private TrendColumnData mSection;
    /**
     * Blocks a second load-more while one is pending. It is cleared by the reply, by the error
     * handler, or at once when offline.
     */
    private boolean isLoadingMore = false;
    public void setNewsHomeChannelBean(TrendColumnData _mSection) {
        this.mSection = _mSection;
    }

    /**
     * Sets the arguments on a new instance rather than on this one, so each channel gets its own
     * page. The static field keeps the last instance built.
     */
    public TimeLineFragment init(TrendColumnData _newsHomeLabelBean) {
        newsFragment = new TimeLineFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("newsBean", _newsHomeLabelBean);
        newsFragment.setArguments(mBundle);
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Arguments replace the channel set by setNewsHomeChannelBean only when they exist. The
        // home fragment builds this page with the setter and no arguments.
        if (getArguments() != null) {
            mSection = (TrendColumnData) getArguments().getSerializable("newsBean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first build, the list is wired up, the progress is shown and the first refresh is
        // started immediately.
        if (mView == null) {
            start = System.currentTimeMillis();
            mView = inflater.inflate(R.layout.fragment_timeline_layout, null);
            horizLine = mView.findViewById(R.id.horiz_line);
            noContent = (RelativeLayout) mView.findViewById(R.id.no_content);
            mReLoad = (ImageView) mView.findViewById(R.id.reload);
            mList = (SwipeRecyclerView) mView.findViewById(R.id.dispath_list);
            mAdapter = new TimeLineAdapter(mContext, listItems,this);
            mList.setAdapter(mAdapter);
            mReLoad.setOnClickListener(this);
            mList.setOnRefreshListener(this);
            mList.setOnLoadMoreListener(this);
            isFistLoading = true;
            CustomLoadView.getInstance(getActivity()).showProgress(" ");
            onRefresh();
        } else {
            // A reused view must leave its previous parent first, since adding a view that already
            // has a parent throws IllegalStateException.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    /**
     * The body is empty with no super call, so no inherited handling of the hint runs. Loading
     * starts from onCreateView, not from becoming visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onRefresh() {
        // Offline: stops the spinner, dismisses the first-load progress, and shows the reload view
        // only if no rows are displayed.
        if (!NetStateConect.hasNetWorkConection(mContext)) {
            ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
            mList.setRefresh(false);
            if (isFistLoading) {
                isFistLoading = false;
                CustomLoadView.getInstance(getActivity()).dismissProgress();
            }
            if (listItems.size() == 0) {
                noContent.setVisibility(View.VISIBLE);
            }
        } else {
            noContent.setVisibility(View.GONE);
            m_mode = REFRESH;
            m_pageNum = 1;
            requestData(m_pageNum);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            if (!NetStateConect.hasNetWorkConection(mContext)) {
                isLoadingMore = false;
                ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
                mList.setRefresh(false);
                mList.toggleEmptyFooter(true);
                mList.toggleLoadFooter(false);
            } else {
                mList.setRefresh(false);
                mList.toggleEmptyFooter(false);
                mList.toggleLoadFooter(true);
                m_mode = LOAD_MORE;
                // m_pageNum was already moved past the last page received. Example: after a
                // refresh returns 15 rows, this requests pgnum=2.
                requestData(m_pageNum);
            }
        }
    }

    private void requestData(final int _page) {
        String REQUEST_URL = "http://api.example/nodeart/page?nid="+mSection.getOptionId();
        // orderby is fixed at 1, and cnt is mPageSize (15).
        REQUEST_URL = REQUEST_URL + String.format("&pgnum=%d&cnt=%d&orderby=%d",_page,mPageSize,1);
        JsonObjectRequest listRequest = new JsonObjectRequest(
                Request.Method.GET,
                REQUEST_URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // These are reset first, whatever the reply contains.
                        isLoadingMore = false;
                        mList.setRefresh(false);
                        Gson gson = new Gson();
                        NewsContentData message = gson.fromJson(response.toString(), NewsContentData.class);
                        if (isFistLoading) {
                            isFistLoading = false;
                            CustomLoadView.getInstance(getActivity()).dismissProgress();
                        }
                        // A refresh replaces the listItems field with the response list. In
                        // load-more mode, the new items are added to the adapter's own list, which
                        // is that same field.
                        if (message.getStatus() == 0 && message.getData().getList() != null) {
                            horizLine.setVisibility(View.VISIBLE);
                            List<NewsContentSection> list = message.getData().getList();
                            if (list != null && list.size() > 0) {
                                if (m_mode == REFRESH) {
                                    listItems = list;
                                    mAdapter.setItemList(listItems);
                                } else if (m_mode == LOAD_MORE) {
                                    List<NewsContentSection> newList = mAdapter.getItemList();
                                    newList.addAll(list);
                                    mAdapter.setItemList(newList);
                                }
                                // Load-more pages leave the footers as onLoadMore set them.
                                // Example: a refresh of 9 rows turns on the end footer and hides
                                // the load footer, while 15 rows keeps the load footer.
                                if (m_mode == REFRESH) {
                                    // A refresh page shorter than mPageSize shows the end
                                    // footer.
                                    mList.toggleEmptyFooter(listItems.size() < mPageSize);
                                    mList.toggleLoadFooter(listItems.size() < mPageSize ? false : true);

                                }
                                mAdapter.notifyDataSetChanged();
                                // Advances for both modes, but only after a page with rows.
                                m_pageNum++;
                            } else {
                                // An empty load-more page means the end was reached, so the end
                                // footer replaces the load footer.
                                if (m_mode == LOAD_MORE) {
                                    mList.toggleEmptyFooter(true);
                                    mList.toggleLoadFooter(false);
                                } else if (m_mode == REFRESH) {
                                    // An empty refresh clears the rows shown and offers the reload.
                                    listItems.clear();
                                    mAdapter.notifyDataSetChanged();
                                    noContent.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            // A failed status ends load-more with the end footer and shows the
                            // reload view only when there are no rows.
                            if (m_mode == LOAD_MORE) {
                                mList.toggleEmptyFooter(true);
                                mList.toggleLoadFooter(false);
                            }
                            if (listItems != null && listItems.size() == 0) {
                                noContent.setVisibility(View.VISIBLE);
                            }
                        }
                        end = System.currentTimeMillis();
                        Calendar cal = Calendar.getInstance();
                        // The elapsed milliseconds are read as a date to split them into fields.
                        // In a time zone with a whole-hour offset, 65432 ms logs 1 minute, 5
                        // seconds and 432.
                        cal.setTimeInMillis(end-start);
                        System.out.println("livingfragment页面加载耗时: "+cal.get(Calendar.MINUTE)+"分 "+cal.get(Calendar.SECOND)+"秒 "+cal.get(Calendar.MILLISECOND)+" 微秒");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clears the flags and spinner the same way a reply does, and hides the divider
                // line.
                isLoadingMore = false;
                mList.setRefresh(false);
                horizLine.setVisibility(View.GONE);
                if (isFistLoading) {
                    isFistLoading = false;
                    CustomLoadView.getInstance(getActivity()).dismissProgress();
                }
                if (listItems != null && listItems.size() == 0) {
                    noContent.setVisibility(View.VISIBLE);
                }
            }
        }, false);
        mQueue.add(listRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears Fragment's private mChildFragmentManager through reflection and throws
        // RuntimeException if that field is missing. Unlike the home fragment, this keeps mView,
        // which is reused later.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                // The reload button shows the full-screen progress again and restarts from page 1.
                isFistLoading = true;
                CustomLoadView.getInstance(getActivity()).showProgress(" ");
                onRefresh();
                break;
        }

    }

    /**
     * Must be called before the view is built, since the first refresh posts to this queue. The
     * home fragment passes its shared static queue.
     */
    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }
}
