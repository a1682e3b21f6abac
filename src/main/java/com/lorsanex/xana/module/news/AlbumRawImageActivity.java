/*
 * Shows one picture full-screen: the URL comes from the "extra" intent string, Picasso loads it
 * through a width-fitting transformation into the image view, and a fallback drawable is shown if
 * loading fails. The header's back view closes the screen and its save view passes the same URL to
 * PicDownloadUtil. With no URL, the screen stays blank, with no listeners and no load.
 */
package com.lorsanex.xana.module.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lorsanex.xana.R;
import com.lorsanex.xana.utils.PicDownloadUtil;

/**
 * 点击图片后，查看大图
 */
public class AlbumRawImageActivity extends Activity implements View.OnClickListener{
	/**
	 * Set once in onCreate and reused by savePicture, so the saved file is the one being shown.
	 */
	private String imageUrl;
	private Context mContext;
	private ImageView titleLeft;
	private TextView saveText;
	private LinearLayout newsContentHeadBackLayout;
	private LinearLayout saveLayout;
	private ImageView photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_raw_image);
		mContext = this;
		imageUrl = getIntent().getStringExtra("extra");
		initView();
	}
	private void initTitleLayout() {
		TextView textView = (TextView) findViewById(R.id.head_title);
		textView.setText(R.string.view_pictures);
		newsContentHeadBackLayout = (LinearLayout) findViewById(R.id.news_content_head_back_layout);
		titleLeft = (ImageView) findViewById(R.id.news_content_head_back);
		saveLayout = (LinearLayout) findViewById(R.id.news_content_head_save_layout);
		saveText = (TextView) findViewById(R.id.news_content_head_save);
		saveText.setText(R.string.save);
	}
	private void initView() {
		// Title setup, listeners and the load all sit behind this check, so a missing extra leaves
		// every header view inert.
		if (imageUrl!=null) {
			initTitleLayout();
			photo = (ImageView) findViewById(R.id.corp_imageview);
			saveText.setOnClickListener(this);
			titleLeft.setOnClickListener(this);
			newsContentHeadBackLayout.setOnClickListener(this);
			saveText.setOnClickListener(this);
			saveLayout.setOnClickListener(this);
			// The transformation runs before the bitmap reaches the view, so the view always
			// receives the screen-width copy.
			Picasso.with(mContext).load(imageUrl).error(R.mipmap.defualt_empty_pic).transform(transformation).into(photo);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_content_head_back_layout:
		case R.id.news_content_head_back:
				finish();
			break;
		case R.id.news_content_head_save_layout:
		case R.id.news_content_head_save:
			savePicture();
			break;
		default:
			break;
		}
	}
	private void savePicture() {
		PicDownloadUtil.downloadPic(imageUrl);
	}  
	
	
	// 按屏幕宽度等比缩放图片
	Transformation transformation = new Transformation() {  
	     
	    @Override  
	    public Bitmap transform(Bitmap source) {  
	        int bwidth = source.getWidth();   
	        int bHeight = source.getHeight();     
	        // A zero width or height makes the product zero, so scaling is skipped (avoiding
	        // division by zero) and the source is returned as is.
	        if (bwidth*bHeight!=0) {
	        	int targetWidth = getResources().getDisplayMetrics().widthPixels;  
	        	// Height keeps the aspect ratio, truncated by integer division: a 1000x500 source
	        	// on a 1080-pixel-wide screen becomes 1080x540.
	        	int targetHeight = targetWidth*bHeight/bwidth;    
	            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);  
	            // createScaledBitmap may return the same instance when the size already matches,
	            // and Picasso expects the source recycled only when a different bitmap is
	            // returned.
	            if (result != source) {  
	               source.recycle();  
	            }  
	            source = result;  
			}
	        return source;  
	    } 
	       
	    @Override  
	    public String key() {  
	        // Picasso uses this string in the cache key of the transformed result.
	        return "transformation " + "desiredWidth";  
	    }  
	}; 
	
}
