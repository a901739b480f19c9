/*
 * Shows a list of server notifications with two tabs, promotions and the signed-in customer's
 * orders. A tab tap, a "TYPE" argument or a successful login sets NOTIFICATION_TYPE and calls
 * loadData. loadData starts a LoadNotificationTask, which shows a blocking progress dialog,
 * fetches JSON on a background thread and parses it with Gson. On the UI thread the task then
 * refills the data list that the adapter reads. A 20-second handler callback cancels the task if
 * no result comes first. The order tab needs the "login" preference; without it a clickable prompt
 * opens LoginActivity, whose result reloads the list.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Customer;
import vn.belvelin.android.viecnha.api.Notification;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.MyClickableSpan;
import vn.belvelin.android.viecnha.utils.NotificationAdapter;

public class NotificationFragment extends Fragment {
    /**
     * These are the only two values NOTIFICATION_TYPE takes, and the current one is sent as the
     * "Type" request parameter ("0" for orders, "1" for promotions).
     */
    private final int ORDER_TYPE = 0, PROMOTION_TYPE = 1;
    public static final int REQUEST_CODE_LOGIN = 10;
    private TextView tvSwitchPromotion;
    private TextView tvSwitchOder;
    private TextView tv_empty;
    private ListView lv;

    private ArrayList<Notification> data;
    private NotificationAdapter adapter;

    private SharedPreferences prefs;
    public static Customer customer;
    /**
     * Falls back to "0" when no "id" preference is stored, and is sent as CustomerId only for
     * order requests.
     */
    private String cusId;
    /**
     * Starts on promotions; a "TYPE" argument read in onCreateView can override it.
     */
    private int NOTIFICATION_TYPE = PROMOTION_TYPE;
    private ProgressDialog progessDialog;

    /**
     * Created with the fragment, so its callbacks run on the looper of the thread that built the
     * fragment.
     */
    private Handler handler = new Handler();
    private AsyncTask<Void, Void, Boolean> task;
    /**
     * Timeout posted by showProgressDialog. It cancels whichever task the field holds at that
     * moment. Because cancel(true) makes AsyncTask call onCancelled rather than onPostExecute, the
     * list keeps its previous contents.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            task.cancel(true);
            progessDialog.dismiss();
            ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.slow_connection));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get login information
        prefs = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        cusId = prefs.getString("id", "0");
        // Only flags MainActivity when logged out; the order tab checks the preference again at
        // tap time.
        if (!prefs.getBoolean("login", false)) {
            MainActivity.requireNotification = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        tvSwitchPromotion = (TextView) view.findViewById(R.id.tv_switch_promotion);
        tvSwitchOder = (TextView) view.findViewById(R.id.tv_switch_oder);
        tv_empty = (TextView) view.findViewById(R.id.tv_notification_empty);

        lv = (ListView) view.findViewById(R.id.lv_notification);
        // The same list object is handed to the adapter, and onPostExecute refills it in place, so
        // positions in the list match rows in the ListView.
        data = new ArrayList<>();
        adapter = new NotificationAdapter(getActivity(), R.layout.notification_list_row, data);
        lv.setAdapter(adapter);

        tvSwitchPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing and sends no request.
                if (NOTIFICATION_TYPE != PROMOTION_TYPE) {
                    NOTIFICATION_TYPE = PROMOTION_TYPE;

                    tvSwitchPromotion.setBackgroundResource(R.drawable.bg_switch_left);
                    tvSwitchPromotion.setTextColor(Color.parseColor("#FFFFFF"));
                    tvSwitchOder.setBackgroundResource(R.drawable.bg_switch_right_stroke);
                    tvSwitchOder.setTextColor(Color.parseColor("#01A14B"));

                    // Clears any login prompt left by the order tab; onPostExecute sets list and
                    // message visibility again once the data arrives.
                    tv_empty.setText("");
                    loadData();
                }
            }
        });

        tvSwitchOder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is read on each tap, so a login made elsewhere takes effect
                // without recreating the fragment.
                if (prefs.getBoolean("login", false)) {
                    if (NOTIFICATION_TYPE != ORDER_TYPE) {
                        NOTIFICATION_TYPE = ORDER_TYPE;
                        loadData();
                    }
                } else {
                    // The type is switched even though nothing is loaded, so a later promotion tap
                    // still counts as a change and reloads.
                    NOTIFICATION_TYPE = ORDER_TYPE;
                    lv.setVisibility(View.GONE);

                    SpannableString SpanString = new SpannableString(getString(R.string.loggin_require));

                    MyClickableSpan teamsSpan = new MyClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_LOGIN);
                        }
                    };

                    // The first 18 characters of the prompt become one link. The click, the green
                    // colour and the underline all cover that same range.
                    SpanString.setSpan(teamsSpan, 0, 18, 0);
                    SpanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.green)), 0, 18, 0);
                    SpanString.setSpan(new UnderlineSpan(), 0, 18, 0);

                    // Without LinkMovementMethod the TextView would not pass taps on to the
                    // ClickableSpan.
                    tv_empty.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_empty.setText(SpanString, TextView.BufferType.SPANNABLE);
                    tv_empty.setSelected(true);
                    tv_empty.setVisibility(View.VISIBLE);
                }

                // The order tab is styled as selected in both branches, logged in or not.
                tvSwitchPromotion.setBackgroundResource(R.drawable.bg_switch_left_stroke);
                tvSwitchPromotion.setTextColor(Color.parseColor("#01A14B"));
                tvSwitchOder.setBackgroundResource(R.drawable.bg_switch_right);
                tvSwitchOder.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connectivity is checked before the detail screen opens, and the tapped item's Id
                // goes along as the "NoId" extra.
                if (ConnectionChecker.isInternetConnected(getActivity())) {
                    Intent i = new Intent(getActivity(), NotificationDetailActivity.class);
                    i.putExtra("NoId", data.get(position).Id);
                    startActivity(i);
                } else {
                    ToastManager.showToastMessage(getActivity(),
                            getString(R.string.no_connection));
                }
            }
        });

        //check arguments from another fragments
        if (getArguments() != null) {
            // A "TYPE" argument chooses the first tab, and a bundle without that key falls back to
            // promotions.
            NOTIFICATION_TYPE = getArguments().getInt("TYPE", PROMOTION_TYPE);

            tvSwitchPromotion.setBackgroundResource(R.drawable.bg_switch_left_stroke);
            tvSwitchPromotion.setTextColor(Color.parseColor("#01A14B"));
            tvSwitchOder.setBackgroundResource(R.drawable.bg_switch_right);
            tvSwitchOder.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Get data from internet
        loadData();
        return view;
    }

    /**
     * Each call builds a new task and replaces the field, so the timeout always cancels the most
     * recent one. When offline, only a toast is shown and the list keeps what it had.
     */
    public void loadData() {
        if (ConnectionChecker.isInternetConnected(getActivity())) {
            task = new LoadNotificationTask();
            task.execute();
        } else {
            ToastManager.showToastMessage(getActivity(),
                    getString(R.string.no_connection));
        }
    }

    public void showNoConnectionDialog(String message) {
        ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstaint(message);
        errorDialog.setCancelable(true);
        errorDialog.show(getActivity().getSupportFragmentManager(), "NO CONNECTION");
    }

    /**
     * The dialog cannot be cancelled by the user, so it closes only through onPostExecute or the
     * timeout posted 20000 ms (20 s) later.
     */
    public void showProgressDialog() {

        progessDialog = new ProgressDialog(getActivity());
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));
        progessDialog.show();
        handler.postDelayed(runnable, 20000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the login request is handled. cusId is read again because the
        // login just stored a new id, and the reload uses the type already set to ORDER_TYPE when
        // the prompt was shown.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isloginfb = data.getBooleanExtra("LoginFb", false);
                ((MainActivity) getActivity()).changeLoginState(true, isloginfb, customer);
                cusId = prefs.getString("id", "0");
                loadData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The fields keep the request parameters and the raw response after doInBackground, so
     * onPostExecute can report a server error with them.
     */
    class LoadNotificationTask extends AsyncTask<Void, Void, Boolean> {
        HashMap<String, String> parameters = new HashMap<>();
        String json;
        ArrayList<Notification> list = new ArrayList<>();
        Notification item;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Example: an order request with cusId "42" sends {CustomerId: "42", Type: "0"},
                // while a promotion request sends {CustomerId: "0", Type: "1"}.
                if (NOTIFICATION_TYPE == PROMOTION_TYPE) {
                    parameters.put("CustomerId", "0");
                } else {
                    parameters.put("CustomerId", cusId);
                }
                parameters.put("Type", String.valueOf(NOTIFICATION_TYPE));

                json = API.sendRequest("api/system/EvenNotificationGet", parameters);
                // The request-error sentinel is compared ignoring case and the server-error one
                // exactly. Any other response is parsed as a JSON array of Notification.
                if (json.equalsIgnoreCase(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_SERVER_ERROR)) {
                    return false;
                } else {
                    Type collectionType = new TypeToken<List<Notification>>() {
                    }.getType();
                    list = new Gson().fromJson(json, collectionType);
                    return true;
                }

            } catch (Exception e) {
                // Any throw, from the request or from Gson parsing, ends as false, so
                // onPostExecute shows the server-error toast.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Removing the timeout first stops it from cancelling and toasting after a result has
            // already arrived.
            handler.removeCallbacks(runnable);
            progessDialog.dismiss();
            if (result) {
                // The shared data list is filled here on the UI thread, where the adapter reads it.
                data.clear();
                for (int i = 0; i < list.size(); i++) {
                    data.add(list.get(i));
                }
                // An empty result hides the list and shows the empty-notification text in its
                // place.
                if (data.size() != 0) {
                    adapter.setListData(data);
                    adapter.notifyDataSetChanged();

                    lv.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                } else {
                    lv.setVisibility(View.GONE);
                    tv_empty.setText(getString(R.string.empty_notification));
                    tv_empty.setVisibility(View.VISIBLE);
                }

            } else {
                // json is null here if the request threw before returning.
                if (API.RESULT_SERVER_ERROR.equals(json)) {
                    String functionName = "api/system/EvenNotificationGet";
                    String className = "NotificationFragment";
                    new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
                }
                ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.server_error));
            }
        }
    }
}
