/*
 * Shows dialogs one at a time. While one FifoDialog is showing, later show() calls join a queue in
 * arrival order, and each dialog is shown when the one before it is dismissed. The showing dialog
 * and the queue are static, so every subclass shares them.
 */
package com.telvevel.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public abstract class FifoDialog extends BasicDialog
{
	public static class ShowArgs
	{
		public FragmentManager fm;
		public String tag;

		public ShowArgs(FragmentManager fm, String tag)
		{
			this.fm = fm;
			this.tag = tag;
		}
	}

	private static FifoDialog current;
	private static LinkedList<FifoDialog> queue = new LinkedList<FifoDialog>();
	
	/**
	 * Keeps the arguments of the last show() call, so a queued dialog can be shown later with the
	 * same fragment manager and tag.
	 */
	private ShowArgs show_args;

	public FifoDialog()
	{
	}

	public static boolean hasCurrent()
	{
		return current != null;
	}

	private void setShowArgs(FragmentManager fm, String tag)
	{
		show_args = new ShowArgs(fm, tag);
	}

	private FifoDialog.ShowArgs getShowArgs()
	{
		return show_args;
	}

	@Override public void show(FragmentManager fm, String tag)
	{
		setShowArgs(fm, tag);

		if (current == null)
		{
			current = this;
			super.show(fm, tag);
		}
		else
		{
			queue.add(this);
		}
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * After a dismissal, the dialog at the head of the queue is passed back through show();
	 * current is now null, so it becomes current and is displayed.
	 */
	@Override public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);

		if (current == this)
		{
			current = null;
		}
		if (queue.size() > 0)
		{
			FifoDialog next = queue.poll();
			FifoDialog.ShowArgs sargs = next.getShowArgs();
			next.show(sargs.fm, sargs.tag);
		}
		else if (queue.size() == 0)
		{
			queue.clear();
		}
	}

}
