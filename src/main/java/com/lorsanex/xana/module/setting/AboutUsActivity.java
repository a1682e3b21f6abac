/*
 * Shows the about screen and closes it when its body layout is tapped.
 */
package com.lorsanex.xana.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout m_body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_aboutus);
        initView ();
        initListener ();
    }

    private void initView(){
        m_body = (RelativeLayout)findViewById(R.id.layout_body);
    }
    private void initListener(){
        // The whole body layout is the click target, so a tap anywhere on it reaches onClick and
        // finishes the activity.
        m_body.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.layout_body:
                finish();
                break;
            default:
                break;
        }
    }
}
