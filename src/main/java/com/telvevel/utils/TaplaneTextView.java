/*
 * TextView whose click listener is wrapped so the click sound plays right after the caller's
 * handler, the same pattern used by the other tappable widgets here.
 */
package com.telvevel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.telvevel.icongame.R;

public class TaplaneTextView extends TextView {
	
	private static String TAG = "TaplaneBtn";
	
	public TaplaneTextView(Context context)
	{
		this(context, null);
	}
	
	public TaplaneTextView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
	/**
	 * This constructor passes a default style attribute through to TextView, letting subclasses
	 * supply a style.
	 */
	public TaplaneTextView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
	}
	
	@Override
	public void setOnClickListener(final View.OnClickListener listener)
	{
	
		super.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClick(v);
				Utils.playSound(getContext(), R.raw.clickbtn);
			}
		});
	}
}
