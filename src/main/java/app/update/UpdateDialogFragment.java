/*
 * Declares a dialog fragment type whose setContent method takes one title string.
 */
package app.update;

public class UpdateDialogFragment extends androidx.fragment.app.DialogFragment {

    public UpdateDialogFragment setContent(String finalTitle) {
        throw null;
    }
}
