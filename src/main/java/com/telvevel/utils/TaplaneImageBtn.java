/*
 * ImageButton that wraps each click listener set on it so the click sound plays after the caller's
 * handler runs.
 */
package com.telvevel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.telvevel.icongame.R;

public class TaplaneImageBtn extends ImageButton {
	
	private static String TAG = "TaplaneBtn";
	
	public TaplaneImageBtn(Context context)
	{
		this(context, null);
	}
	
	public TaplaneImageBtn(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
	@Override
	public void setOnClickListener(final View.OnClickListener listener)
	{
	
		super.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The wrapped handler is called first; a null listener would throw on click, and
				// any exception here skips the sound.
				listener.onClick(v);
				Utils.playSound(getContext(), R.raw.clickbtn);
			}
		});
	}
}
