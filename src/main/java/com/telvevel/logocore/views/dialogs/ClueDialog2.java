/*
 * Displays one clue with a numbered title and a single close button. newInstance packs the clue
 * number and text into the fragment arguments, and onCreateView reads them back, so both survive
 * the system recreating the fragment.
 */
package com.telvevel.logocore.views.dialogs;

import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.R;

public class ClueDialog2 extends BaseDialog {

    private int clueNum;
    private String clue;

    /**
     * The dialog is built through arguments, not a constructor. The keys "clue_num" and "clue"
     * must match the ones onCreateView reads.
     */
    public static ClueDialog2 newInstance(int num, String clueStr) {
        Bundle args = new Bundle();
        args.putInt("clue_num", num);
        args.putString("clue", clueStr);
        ClueDialog2 fragment = new ClueDialog2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        clueNum = getArguments().getInt("clue_num");
        clue = getArguments().getString("clue");
        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        View contentView = inflater.inflate(R.layout.dialog_clue, container, false);
        // The layout is shared with ClueDialog, whose question and yes/no buttons stay hidden here.
        contentView.findViewById(R.id.use_clue_section).setVisibility(View.GONE);
        TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
        TextView description = (TextView) contentView.findViewById(R.id.clue_text);
        TextView ok = (TextView) contentView.findViewById(R.id.close_button);
        // The clue number replaces the "[num]" placeholder in the title string, so num 3 puts "3"
        // where "[num]" stood.
        title.setText(getActivity().getString(R.string.clue_title).replace("[num]", clueNum + ""));
        description.setText(clue);
        // setBreakStrategy exists only from API 23, so older devices keep the default line
        // breaking for the clue text.
        if (Build.VERSION.SDK_INT >= 23) {
            description.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return contentView;
    }
}
