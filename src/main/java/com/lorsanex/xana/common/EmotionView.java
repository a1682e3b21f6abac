/*
 * Lays out the face icons in an eight-column GridView inside this LinearLayout. A tap passes the
 * position, text code and drawable of that face to the listener. FACE_CONTENTS and FACE_IDS are
 * parallel arrays: the same index gives a face's code and its image, and both the click handler
 * and getFaceId rely on that pairing.
 */
package com.lorsanex.xana.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsanex.xana.R;

/**
 * 表情面板：表情图标的网格，点击一个表情把它的文字代码交给监听者
 */
public class EmotionView extends LinearLayout {

    /**
     * 表情的文字代码，和 FACE_IDS 一一对应
     */
    public static final String[] FACE_CONTENTS = {"[微笑]", "[大笑]", "[害羞]", "[眨眼]", "[得意]", "[流泪]", "[生气]", "[惊讶]",
            "[疑问]", "[鼓掌]", "[赞]", "[握手]", "[胜利]", "[爱心]", "[玫瑰]", "[加油]"};
    /**
     * Must keep the same length and order as FACE_CONTENTS; the adapter counts items by this
     * array, while a click indexes both.
     */
    public static final int[] FACE_IDS = {R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04,
            R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08, R.drawable.face_09,
            R.drawable.face_10, R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14,
            R.drawable.face_15, R.drawable.face_16};

    /**
     * With sixteen faces, eight columns fill exactly two rows.
     */
    private static final int COLUMNS = 8;

    private GridView mGridView;
    private OnItemClickListener mOnItemClickListener;

    public EmotionView(Context context) {
        super(context);
        initView(context);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mGridView = new GridView(context);
        mGridView.setNumColumns(COLUMNS);
        mGridView.setAdapter(new FaceAdapter());
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before a listener is set are dropped.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, FACE_CONTENTS[position], FACE_IDS[position]);
                }
            }
        });
        addView(mGridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 表情的图片资源，不是表情代码时返回 0
     */
    public static int getFaceId(String faceContent) {
        // Linear search over the codes; "[大笑]" stops at index 1 and returns FACE_IDS[1]. Null or
        // unknown text matches nothing and falls through to 0.
        for (int i = 0; i < FACE_CONTENTS.length; i++) {
            if (FACE_CONTENTS[i].equals(faceContent)) {
                return FACE_IDS[i];
            }
        }
        return 0;
    }

    class FaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return FACE_IDS.length;
        }

        @Override
        public Object getItem(int position) {
            return FACE_CONTENTS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled ImageView when one is given; padding and bounds are set only on
            // new views, since recycled ones already carry them.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                // Six density-independent pixels, e.g. 12 px at a density of 2.0.
                int padding = (int) (6 * getResources().getDisplayMetrics().density);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setAdjustViewBounds(true);
            }
            imageView.setImageResource(FACE_IDS[position]);
            return imageView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String faceContent, int faceId);
    }
}
