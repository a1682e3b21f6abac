/*
 * Lets the user reorder topic columns. It reads the selected and unselected columns from
 * LanMuDataHelper, wraps each in a MovableButton and gives both lists to a ShuffleDesk placed
 * inside the scroll view. Once the desk has been laid out, it asks the desk to build its data and
 * views. When the user leaves by the finish button, the top-left button or the back key, the
 * desk's current buttons are written back to the "_trend_column_info" table.
 */
package com.lorsanex.xana.module.shuffleColumn;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.db.LanMuDataHelper;
import com.lorsanex.xana.model.BaseType;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.shuffleColumn.view.MovableButton;
import com.lorsanex.xana.module.shuffleColumn.view.ShuffleDesk;

import java.util.ArrayList;

/**
 * 拖动专题列表Activity
 *
 */
public class ShuffleActivity extends BaseActivity {

	// 栏目布局滚动框
	public ScrollView scroller;
	// 完成按钮
	public Button customButtom;
	// 左上角返回按钮
	public RelativeLayout backButton;
	// 栏目按钮容器
	private ShuffleDesk desk = null;
	
	
	private Context mContext;
	private TextView mTitle;

	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_shuffle);
		scroller = (ScrollView) findViewById(R.id.scroller);

		customButtom = (Button) findViewById(R.id.right_button);
		customButtom.setVisibility(View.VISIBLE);
		customButtom.setText(R.string.finish);
		customButtom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitAndFinish();
				finish();
			}
		});

		backButton = (RelativeLayout) findViewById(R.id.left_top_button);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.custom_column);

		// The desk gets the scroller and becomes its child before getButtons runs, because
		// getButtons stores the button lists on this desk instance.
		desk = new ShuffleDesk(this, scroller);
		scroller.addView(desk);

		// Buttons are given to the desk before the first layout pass, so InitDatas in the listener
		// below already sees both lists.
		getButtons();
		
		// 布局完成后再初始化按钮位置
		desk.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Global layout fires on every layout pass, so the listener removes itself first;
				// otherwise each later relayout would rebuild the desk and reset the user's
				// arrangement.
				desk.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// Initialisation waits until here because button positions depend on the desk's
				// measured size, which exists only after layout.
				desk.InitDatas();
				desk.initView();

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitAndFinish();
			}
		});

		mQueue = Volley.newRequestQueue(mContext);

	}

	/**
	 * 拦截返回键，提交修改后关闭界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled like the top-left button: the arrangement is saved before the
		// screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			commitAndFinish();
		}
		return false;
	}

	/**
	 * 提交并关闭界面
	 */
	private void commitAndFinish() {
		// The sections of whatever buttons the desk reports are saved, so the desk's list decides
		// which columns and which order are stored.
		commitChange(desk.getButtons());
		finish();
	}

	/**
	 * 获取Buttons
	 */
	public void getButtons() {
		// One helper is opened for both queries and closed before any buttons are built.
		LanMuDataHelper mHelp = new LanMuDataHelper(this);
		mHelp.open();
		// 已选 专题列表
		ArrayList<TrendColumnData> selected = mHelp.getTrendSectionsListInfo(1);

		//未选 专题列表
		ArrayList<TrendColumnData> unselected = mHelp.getTrendSectionsListInfo(0);
		mHelp.close();
		ArrayList<MovableButton> selectedButtons = new ArrayList<MovableButton>();

		// Buttons are created in the order the database returned the sections, and each carries
		// its section so it can be saved again later.
		for (int i = 0; i < selected.size(); i++) {
			TrendColumnData section = selected.get(i);
			MovableButton btn = new MovableButton(this);
			btn.setSection(section);
			selectedButtons.add(btn);
		}
		ArrayList<MovableButton> unselectedButtons = new ArrayList<MovableButton>();
		for (int i = 0; i < unselected.size(); i++) {
			TrendColumnData section = unselected.get(i);
			MovableButton btn = new MovableButton(this);
			btn.setSection(section);
			unselectedButtons.add(btn);
		}
		desk.setSelectedButtons(selectedButtons);
		desk.setUnselectedButtons(unselectedButtons);
	}

	/**
	 * Turns the buttons back into their sections and passes them to insertAllColumnDatas as a
	 * BaseType list. An empty button list writes nothing, so the stored columns stay as they were.
	 */
	public void commitChange(ArrayList<MovableButton> buttons) {
		ArrayList<TrendColumnData> trendSelectCloumList = new ArrayList<>();
		for (MovableButton temp : buttons) {
			// Each section must really be a TrendColumnData, or this cast throws
			// ClassCastException.
			trendSelectCloumList.add((TrendColumnData) temp.getSection());
		}
		if (trendSelectCloumList.size() > 0) {
			LanMuDataHelper channelData = new LanMuDataHelper(mContext);
			channelData.open();
			ArrayList<BaseType> columnListTran = new ArrayList<>();
			for (int i = 0; i < trendSelectCloumList.size(); i++) {
				columnListTran.add(trendSelectCloumList.get(i));
			}
			channelData.insertAllColumnDatas("_trend_column_info",
					columnListTran, true);
			channelData.close();
		}
	}

}
