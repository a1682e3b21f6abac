/*
 * Binds a list of NewsContentSection items to bookstore cells in a RecyclerView that
 * RecyclerWrapAdapter can extend with headers and footers. Each cell shows a numbered issue title
 * built from string resources and the item's picture, loaded through Glide. Image URLs containing
 * a certain host string get an Authorization header. One click listener, set with
 * setItemClickCalback, is attached to each picture area, and the row's position is stored in that
 * view's tag. The constructors differ only in which default (optionType or mComment) they
 * overwrite.
 */
package com.lorsanex.xana.module.story;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class BookstoreAdapter extends RecyclerWrapAdapter {

	/**
	 * The list is kept by reference, so changes the caller makes to it show up at the next bind;
	 * setItemList only swaps the reference.
	 */
	private List<NewsContentSection> sectionList;
	private Context mContext;
	private View.OnClickListener m_callback;
	private String optionType = "1";
	private String newsType = "1";
	private boolean mComment = true;
	private BaseFragment mFragment;

	/**
	 * @param _mContext
	 * @param _sectionList
	 * @param fragment
	 */
	public BookstoreAdapter(Context _mContext, List<NewsContentSection> _sectionList, BaseFragment fragment) {
		super();
		sectionList = _sectionList;
		mContext = _mContext;
		mFragment = fragment;
	}

	/**
	 * 选择类型
	 * @param type 选择类型
	 * @param _mContext
	 * @param _sectionList
	 * @param fragment
	 */
	public BookstoreAdapter(Context _mContext, List<NewsContentSection> _sectionList, String type, BaseFragment fragment) {
		super();
		sectionList = _sectionList;
		mContext = _mContext;
		optionType = type;
		mFragment = fragment;
	}

	public BookstoreAdapter(Context _mContext, List<NewsContentSection> _sectionList, boolean _mComment, BaseFragment fragment) {
		super();
		sectionList = _sectionList;
		mContext = _mContext;
		mComment = _mComment;
		mFragment = fragment;
	}

	public void setItemClickCalback(View.OnClickListener cb) {
		m_callback = cb;
	}

	@Override
	public int getItemCount() {
		// Headers and footers add to the data rows; for example, 1 header, no footers and 5
		// sections give 6 items.
		return getHeadersCount() + getFootersCount() + sectionList.size();
	}

	public void setItemList(List<NewsContentSection> itemList) {
		sectionList = itemList;
	}

	public List<NewsContentSection> getItemList() {
		return sectionList;
	}
	@Override
	public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_item_bookstore, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, int wrappedPosition) {

		// Positions outside the data list, or a null list, leave the holder as it is rather than
		// throwing.
		if (sectionList == null || wrappedPosition >= sectionList.size()) {
			return;
		}
		NewsContentSection netItem = sectionList.get(wrappedPosition);
		ViewHolder holder = (ViewHolder) viewHolder;
		String title = netItem.getTitle();
		netItem.getM4v();
		String picUrl = netItem.getPicLinks();
		// The visible number comes from the position, so the first section is shown as issue 1.
		holder.m_title.setText(getIssueTitle(title, wrappedPosition));
		// With an empty picture link the picture a recycled holder last had gives way to the
		// placeholder.
		if (!TextUtils.isEmpty(picUrl)) {
			holder.m_pic.setVisibility(View.VISIBLE);
			GlideApp.with(mContext)
					.load(getHeaderUrl(picUrl))
					.placeholder(R.mipmap.news_banner_default_image)
					.into(holder.m_pic);
		} else {
			GlideApp.with(mContext).clear(holder.m_pic);
		}

		// Storing the position in the tag lets one shared listener tell which row was tapped.
		holder.m_layoutPic.setTag(wrappedPosition);
		holder.m_layoutPic.setOnClickListener(m_callback);
	}

	private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
		LinearLayout m_body;
		RelativeLayout m_layoutPic;
		ImageView m_pic;
		ImageView m_play;
		TextView m_title;

		public ViewHolder(View convertView) {
			super(convertView);
			m_body = (LinearLayout) convertView.findViewById(R.id.body);
			m_layoutPic = (RelativeLayout) convertView.findViewById(R.id.layout_pic);
			m_pic =  (ImageView) convertView.findViewById(R.id.pic);
			m_play = (ImageView)  convertView.findViewById(R.id.play);
			m_title = (TextView)  convertView.findViewById(R.id.title);
		}
	}

	/**
	 * Removes every occurrence of the bookstore_item_title0 text from the title. It then builds
	 * title1 + (pos + 1) + title2, a newline and the shortened title, and turns full-width
	 * question marks into ASCII ones anywhere in the result. For pos 2, the number written is 3.
	 */
	private String getIssueTitle(String title, int pos) {
		String shortTitle = title.replace(mContext.getString(R.string.bookstore_item_title0), "");
		StringBuffer buffer = new StringBuffer();
		buffer.append(mContext.getString(R.string.bookstore_item_title1));
		buffer.append((pos + 1));
		buffer.append(mContext.getString(R.string.bookstore_item_title2));
		buffer.append("\n");
		buffer.append(shortTitle);
		return buffer.toString().replace("？", "?");
	}
	/**
	 * Uses the item's intro title as the type and falls back to the default "1" when that is null
	 * or empty.
	 */
	private String getNewsType(NewsContentSection netItem) {
		String type = netItem.getIntroTitle();
		if (TextUtils.isEmpty(type)) {
			type = newsType;
		}
		return type;
	}

	/**
	 * Returns null for a null or empty link. Otherwise it returns a GlideUrl, which carries an
	 * extra Authorization header only when the link contains the matched substring.
	 */
	public GlideUrl getHeaderUrl(String image) {
		GlideUrl glideUrl = null;
		if (!TextUtils.isEmpty(image)) {
			if (image.contains("xiongan")) { // 雄安样式处理，图片需要在header增加Authorization字段。
				glideUrl = new GlideUrl(image, new LazyHeaders.Builder()
						.addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN")
						.build());
			} else {
				glideUrl = new GlideUrl(image);
			}
		}
		return glideUrl;
	}

	public String getVideoUrl(String str) {
		if (!str.startsWith("http")) {
			return "http://" + str;
		}
		return str;
	}
}
