/*
 * Lists image attributions as HTML in a cancelable dialog. newInstance stores the credit list as a
 * Serializable, along with a solved flag, in the arguments. onCreateView reads both, joins one
 * bold numbered entry per credit and renders the result with Html.fromHtml.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.models.types.ImageCredits;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class ImageCreditsDialog extends BaseDialog {

    public static ImageCreditsDialog newInstance(ArrayList<ImageCredits> imageCredit,
                                                 boolean isSolved) {
        Bundle args = new Bundle();
        args.putSerializable("image_credits", imageCredit);
        args.putBoolean("isLogoSolved", isSolved);
        ImageCreditsDialog fragment = new ImageCreditsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<ImageCredits> mImageCredit = null;
        // Without arguments the list stays null and the flag false, so no entries are built.
        if (getArguments() != null)
            mImageCredit = (ArrayList<ImageCredits>)
                    getArguments().getSerializable("image_credits");
        boolean isLogoSolved = getArguments() != null && getArguments().getBoolean("isLogoSolved");

        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        View contentView = inflater.inflate(R.layout.dialog_image_credits, container, false);
        TextView close = (TextView) contentView.findViewById(R.id.credits_close);
        StringBuilder sCredits = new StringBuilder();
        TextView contentTextView = contentView.findViewById(R.id.credits_text);

        if (mImageCredit != null) {
            for (int i = 0; i < mImageCredit.size(); i++) {
                // Entries are numbered from 1, and each credit gets the solved flag so it can
                // choose its attribution text. Two credits give "Image 1:" and "Image 2:" headers
                // with a blank line between them.
                sCredits.append("<b>Image ")
                        .append(i + 1)
                        .append(":</b><br>")
                        .append(mImageCredit.get(i).getLargeAttributionText(isLogoSolved))
                        .append("<br><br>");
            }
        }
        // strip the trailing "<br><br>"
        if (sCredits.length() > 8) {
            // An empty list leaves the builder empty, so the text view keeps whatever its layout
            // sets.
            contentTextView.setText(Html.fromHtml(sCredits.toString().substring(0,
                    sCredits.length() - 8)));
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return contentView;
    }
}
