/*
 * Fragment shown once a transaction succeeds; its finish button hands control to the host
 * activity's backToHistory, and its message is picked by the hour of day at first inflation.
 */
package vn.belvelin.android.viecnha.transactions;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;

public class TransactionSuccessFragment extends Fragment{
    /**
     * Kept across onCreateView calls so the layout is inflated and set up only once and then
     * reused.
     */
    View rootView;

    TextView lblSuccessMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_transaction_success, container, false);
            Button btnFinish = (Button) rootView.findViewById(R.id.btnFinish);
            btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity must implement FinishTransactionCallback, or this cast
                    // throws ClassCastException.
                    if (!DoubleClickChecker.isDoubleClick()) {
                        ((FinishTransactionCallback) getActivity()).backToHistory();
                    }
                }
            });

            BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bg_girl));
            background.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

            lblSuccessMessage = (TextView) rootView.findViewById(R.id.lblSuccessMessage);

            // HOUR_OF_DAY runs 0 to 23; for example 17:59 gives 17 and mess_contact_1, while 18:00
            // gives 18 and mess_contact_2. The text is set only when the view is first built.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < 18)
                lblSuccessMessage.setText(getActivity().getString(R.string.mess_contact_1));
            else
                lblSuccessMessage.setText(getActivity().getString(R.string.mess_contact_2));
        }

        return rootView;
    }
}
