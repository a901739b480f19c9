/*
 * Shows one step of a homework transaction, made of a title, a note field and a Next button. The
 * title and the note hint are read from TransactionDetailHolder. The Next button asks the static
 * transactionCallback of HomeworkTransactionActivity to advance. saveData, from
 * TransactionCallBack, copies the trimmed note back into TransactionDetailHolder.description.
 */
package vn.belvelin.android.viecnha.transactions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.ui.KeyboardManager;

public class HomeworkDescriptionFragment extends Fragment implements TransactionCallBack {

    /**
     * Static, so it is shared by all instances and reassigned whenever a new instance first builds
     * its view.
     */
    public static SharedPreferences prefs;
    TextView lblDescription;
    EditText txtNote;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused on later calls
        if (rootView == null) {
            KeyboardManager.hideKeyboard(getActivity());
            rootView = inflater.inflate(R.layout.fragment_transaction_homework_description, container, false);
            prefs = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);

            lblDescription = (TextView) rootView.findViewById(R.id.lblDescription);
            txtNote = (EditText) rootView.findViewById(R.id.txtTransactionNote);
            // Title and hint are read only when the view is first built, so later changes to the
            // holder do not show while the cached view is reused.
            lblDescription.setText(TransactionDetailHolder.textTitle);
            txtNote.setHint(TransactionDetailHolder.textPlaceHolder);
            Button btnNext = (Button) rootView.findViewById(R.id.btnTransactionNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeworkTransactionActivity.transactionCallback.nextStep();

                }
            });
        }

        return rootView;

    }

    boolean isTaskcompleted = false;

    @Override
    public boolean saveData() {
        TransactionDetailHolder.description = txtNote.getText().toString().trim();
        return true;
    }
}
