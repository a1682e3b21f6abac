/*
 * A single-line, centered Button that carries one BaseType section and shows its option name;
 * ShuffleDesk reads the section back to update it.
 */
package com.lorsanex.xana.module.shuffleColumn.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

import com.lorsanex.xana.model.BaseType;

/**
 * 栏目按钮：带着它的栏目，放在 ShuffleDesk 上点击或拖动
 */
public class MovableButton extends Button {

	private BaseType section;

	public MovableButton(Context context) {
		super(context);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
	}

	public void setSection(BaseType section) {
		this.section = section;
		setText(section.getOptionName());
	}

	public BaseType getSection() {
		return section;
	}
}
