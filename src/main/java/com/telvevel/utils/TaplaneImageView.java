/*
 * ImageView that plays the click sound on every click by wrapping the listener given to
 * setOnClickListener.
 */
package com.telvevel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telvevel.icongame.R;

public class TaplaneImageView extends ImageView {
	
	private static String TAG = "TaplaneBtn";
	
	public TaplaneImageView(Context context)
	{
		this(context, null);
	}
	
	public TaplaneImageView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
	@Override
	public void setOnClickListener(final View.OnClickListener listener)
	{
	
		// The superclass call also makes the view clickable; the wrapper captures the caller's
		// listener and runs it before the sound.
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
