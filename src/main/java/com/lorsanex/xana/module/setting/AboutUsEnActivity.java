/*
 * Shows the contact-us layout and finishes when its top-left button is tapped.
 */
package com.lorsanex.xana.module.setting;

import android.os.Bundle;
import android.view.View;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;

public class AboutUsEnActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_layout);
        // The listener is an anonymous class that only calls finish, so this activity needs no
        // click interface of its own.
        findViewById(R.id.left_top_button).setOnClickListener(new View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      finish();
                                                                  }
                                                              }
        );
    }

}
