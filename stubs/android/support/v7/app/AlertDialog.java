/*
 * Replacement for the support library's AlertDialog (not served by a registry here), built on the
 * framework AlertDialog. Its Builder makes this class, so a listener may cast the DialogInterface it
 * is given back to it; single-choice items show in a ListView that getListView() returns.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {
    private ListView choices;

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        return choices != null ? choices : super.getListView();
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
            ListView list = new ListView(dialog.getContext());
            list.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_single_choice, items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setItemChecked(checkedItem, true);
            if (listener != null) {
                list.setOnItemClickListener((parent, view, position, id) -> listener.onClick(dialog, position));
            }
            dialog.choices = list;
            dialog.setView(list);
            return this;
        }

        /**
         * Returns the same dialog on every call, where the support Builder builds a new dialog
         * each time.
         */
        public AlertDialog create() {
            return dialog;
        }

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
