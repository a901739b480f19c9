/*
 * Shows the customer's order history as a list, split into unfinished (status 0) and finished
 * (status 1) orders that two switch buttons toggle between. Each load runs a LoadHistoryTask: when
 * online it asks the server with a timestamp saved per status, stores the returned JSON in one
 * column per status of history row 1 and saves the new timestamp; when the server reports no
 * change, or the device is offline, it parses the cached JSON instead. onPostExecute copies the
 * parsed orders into the data list that backs the adapter and shows the content, empty or refresh
 * layout. A callback posted 30 seconds after each load starts cancels a task that has not
 * finished, and onDestroy cancels the task and closes the database.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Transaction;
import vn.belvelin.android.viecnha.database.AppDataHelper;
import vn.belvelin.android.viecnha.database.DatabaseUtil;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.ListHistoryAdapter;

public class HistoryFragment extends Fragment {
    ListView history_list;
    /**
     * Shared with the adapter and read by the item click listener by position; it is only refilled
     * in onPostExecute, on the UI thread.
     */
    public ArrayList<Transaction> data;
    ListHistoryAdapter adapter;
    private String CUSTOMER_ID;
    private int ORDER_STATUS;//0 no finish,1 is finished
    /**
     * Set by either switch button so that the next loadData shows the progress dialog even when
     * orders are already listed; loadData clears it again.
     */
    private boolean SWITCH_ORDER_STATUS;
    /**
     * Sent as the Timestamp parameter when no timestamp has been saved yet for the requested
     * status.
     */
    private final static String DEFAULT_TIMESTAMP = "2015-01-18T00:00:00";

    private View rootView;
    private LinearLayout layoutRefresh;
    private LinearLayout layoutEmpty;
    private FrameLayout layoutContent;
    private MainActivityCallback activity;
    private TextView btnNotFinishedOrder;
    private TextView btnFinishedOrder;
    private ProgressDialog progessDialog;
    /**
     * Holds the most recent task only; the timeout runnable and onDestroy cancel this one.
     */
    private AsyncTask<Void, Void, Boolean> task = null;
    private Handler handler = new Handler();
    /**
     * Posted 30000 ms (30 s) after each task starts and removed in onPostExecute, so it runs only
     * when a load takes longer than that; it then offers a tap-to-retry refresh layout in place of
     * the list.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            task.cancel(true);
            progessDialog.dismiss();
            layoutRefresh.setVisibility(View.VISIBLE);
            layoutRefresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadData();
                }
            });
            layoutContent.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.GONE);
        }
    };
    DatabaseUtil db;
    SharedPreferences prefs;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MainActivityCallback, or this cast throws
        // ClassCastException.
        this.activity = (MainActivityCallback) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (db == null) {
            db = new DatabaseUtil(getActivity());
        }
        super.onCreate(savedInstanceState);
        prefs = getActivity().getSharedPreferences(
                "Account", Activity.MODE_PRIVATE);
        ORDER_STATUS = 0;
        // An empty id is used when the "Account" preferences hold no customer id.
        CUSTOMER_ID = prefs.getString("id", "");
        SWITCH_ORDER_STATUS = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners, adapter and data are built only on the first call; later
        // calls return the same view, so the loaded list survives view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_history, container, false);
            layoutContent = (FrameLayout) rootView.findViewById(R.id.layout_content);
            layoutRefresh = (LinearLayout) rootView.findViewById(R.id.layout_refresh);
            layoutEmpty = (LinearLayout) rootView.findViewById(R.id.layout_empty);
            layoutRefresh = (LinearLayout) rootView.findViewById(R.id.layout_refresh);
            btnNotFinishedOrder = (TextView) rootView.findViewById(R.id.btnNotFinishedOrder);
            btnFinishedOrder = (TextView) rootView.findViewById(R.id.btnFinishedOrder);
            btnNotFinishedOrder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap acts only when it is not a double click and the status really changes:
                    // it flips the status, marks the switch, restyles both buttons and reloads.
                    if (!DoubleClickChecker.isDoubleClick()) {
                        if (ORDER_STATUS == 1) {
                            ORDER_STATUS = 0;
                            SWITCH_ORDER_STATUS = true;
                            btnNotFinishedOrder.setBackgroundResource(R.drawable.bg_switch_left);
                            btnNotFinishedOrder.setTextColor(Color.parseColor("#FFFFFF"));
                            btnFinishedOrder.setBackgroundResource(R.drawable.bg_switch_right_stroke);
                            btnFinishedOrder.setTextColor(Color.parseColor("#01A14B"));
                            loadData();
                        }
                    }
                }
            });
            btnFinishedOrder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!DoubleClickChecker.isDoubleClick()) {
                        if (ORDER_STATUS == 0) {
                            ORDER_STATUS = 1;
                            SWITCH_ORDER_STATUS = true;
                            btnNotFinishedOrder.setBackgroundResource(R.drawable.bg_switch_left_stroke);
                            btnNotFinishedOrder.setTextColor(Color.parseColor("#01A14B"));
                            btnFinishedOrder.setBackgroundResource(R.drawable.bg_switch_right);
                            btnFinishedOrder.setTextColor(Color.parseColor("#FFFFFF"));
                            loadData();
                        }
                    }
                }
            });
            history_list = (ListView) rootView.findViewById(R.id.listView1);
            data = new ArrayList<Transaction>();
            adapter = new ListHistoryAdapter(getActivity(),
                    R.layout.history_list_row, data);
            history_list.setAdapter(adapter);
            history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position indexes data directly, because the adapter was built on that
                    // same list.
                    Transaction item = data.get(i);
                    Intent intent = new Intent(getActivity(),
                            HistoryDetailActivity.class);
                    intent.putExtra("NoId", item.getNo());
                    getActivity().startActivity(intent);
                }
            });
        }
        return rootView;
    }

    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first time the fragment is shown.
        loadData();
    }

    /**
     * Each instance fixes its status and cache column in onPreExecute, so a status switch while
     * it runs does not mix the two lists.
     */
    class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {
        String column;
        int status;
        Cursor cursor;
        String json;
        List<Transaction> list;
        JsonObject object;
        JsonParser parser;
        HashMap<String, String> parameter;
        /**
         * Becomes true only when the device is offline and no cached list could be read, so that
         * onPostExecute shows a no-connection message and does not report a server error.
         */
        boolean requiredConnection = false;

        protected void onPreExecute() {
            super.onPreExecute();
            status = ORDER_STATUS;
            column = status == 0 ? AppDataHelper.KEY_TEXT_ORDER_NOT_FINISHED
                    : AppDataHelper.KEY_TEXT_ORDER_FINISHED;
            // Starts the 30 s timeout; onPostExecute removes it.
            handler.postDelayed(runnable, 30000);
            parser = new JsonParser();
        }

        /**
         * Each status has its own preference key, so the finished and unfinished lists track their
         * last sync separately.
         */
        public String getTimeStamp() {
            String timestamp;
            if (status == 0) {
                timestamp = prefs.getString("notFinishedTimestamp",
                        DEFAULT_TIMESTAMP);
            } else {
                timestamp = prefs.getString("finishedTimestamp",
                        DEFAULT_TIMESTAMP);
            }
            return timestamp;
        }

        public void saveTimeStamp(String timeStamp) {
            SharedPreferences.Editor edit = prefs.edit();
            if (status == 0) {
                edit.putString("notFinishedTimestamp", timeStamp);
            } else {
                edit.putString("finishedTimestamp", timeStamp);
            }
            edit.commit();
        }

        /**
         * Reads the cached JSON for this task's status from row 1; a missing row or any exception
         * while reading or parsing returns false and leaves list unset.
         */
        public boolean getFromDatabase() {
            boolean r = false;
            try {
                cursor = db.query("SELECT " + column + " FROM "
                        + AppDataHelper.TABLE_HISTORY + " WHERE "
                        + AppDataHelper.KEY_ID + "=1");
                if (cursor.getCount() == 0) {
                    r = false;
                } else {
                    cursor.moveToFirst();
                    String json = cursor.getString(cursor
                            .getColumnIndexOrThrow(column));
                    // The cast throws when the stored JSON root is not an object; the catch turns
                    // this into false.
                    object = (JsonObject) parser.parse(json);
                    String orders = object.getAsJsonArray("ListOrders")
                            .toString();
                    Type collectionType = new TypeToken<List<Transaction>>() {
                    }.getType();
                    list = new Gson().fromJson(orders, collectionType);
                    r = true;
                }
            } catch (Exception e) {
                r = false;
            }
            return r;
        }

        /**
         * Sends Status, CustomerId and the saved Timestamp, then takes one of three outcomes: a
         * server error returns false, "no change" falls back to the cache, and any other reply is
         * parsed, cached and its timestamp saved.
         */
        public boolean getFromServer() {
            boolean r = false;
            try {
                parameter = new HashMap<String, String>();
                parameter.put("Status", String.valueOf(status));
                parameter.put("CustomerId", CUSTOMER_ID);
                parameter.put("Timestamp", getTimeStamp());
                json = API.sendRequest("api/Order/OrderGetTimestamp", parameter);
                if (json.equals(API.RESULT_SERVER_ERROR)) {
                    r = false;
                } else if (json.equals(API.RESULT_TIMESTAMP_NOCHANGE)) {
                    r = getFromDatabase();
                } else {
                    parser = new JsonParser();
                    object = (JsonObject) parser.parse(json);
                    String timestamp = object.get("Timestamp").getAsString();
                    String orders = object.getAsJsonArray("ListOrders")
                            .toString();
                    Type collectionType = new TypeToken<List<Transaction>>() {
                    }.getType();
                    list = new Gson().fromJson(orders, collectionType);
                    ContentValues values = new ContentValues();
                    // If the table has no row yet, the first save inserts row 1; after that only
                    // this status's column is updated, so the other status's cached JSON stays in
                    // place. The whole reply is stored, and getFromDatabase reads only its
                    // ListOrders array.
                    cursor = db.query("SELECT "
                            + AppDataHelper.KEY_ID + " FROM "
                            + AppDataHelper.TABLE_HISTORY);
                    if (cursor.getCount() == 0) {
                        values.put(column, json);
                        values.put(AppDataHelper.KEY_ID, 1);
                        db.insertRow(AppDataHelper.TABLE_HISTORY, values);
                    } else {
                        values.put(column, json);
                        db.updateRow(AppDataHelper.TABLE_HISTORY,
                                values, AppDataHelper.KEY_ID + "=1");
                    }
                    // The timestamp is saved only after parsing and the cache write have gone
                    // through, so an exception earlier keeps the old timestamp and the next
                    // request asks again from it.
                    saveTimeStamp(timestamp);
                    r = true;
                }
            } catch (Exception e) {
                r = false;
            }
            return r;
        }

        /**
         * Both loaders catch their own exceptions, so the outer catch only sees failures outside
         * them, such as from the connection check; it then deletes all cached history.
         */
        protected Boolean doInBackground(Void... params) {
            boolean r = false;
            try {
                if (ConnectionChecker.isInternetConnected(getActivity())) {
                    r = getFromServer();
                } else {
                    r = getFromDatabase();
                    if (r == false) {
                        requiredConnection = true;
                    }
                }
            } catch (Exception e) {
                db.deleteAllRows(AppDataHelper.TABLE_HISTORY);
                r = false;
            }
            return r;
        }

        /**
         * Only the cursor is released here; the timeout runnable and onDestroy dismiss the dialog
         * themselves.
         */
        protected void onCancelled() {
            if (cursor != null) {
                cursor.close();
            }
        }

        protected void onPostExecute(Boolean result) {
            // Removed first so that the timeout cannot fire after this load has finished.
            handler.removeCallbacks(runnable);
            if (cursor != null) {
                cursor.close();
            }
            if (progessDialog != null) {
                progessDialog.dismiss();
            }
            if (result) {
                // data is only cleared once a list has come, so a bad cache keeps the list already
                // shown; it is filled here on the UI thread, where the adapter reads it.
                data.clear();
                for (int i = 0; i < list.size(); i++) {
                    Transaction item = list.get(i);
                    data.add(item);
                }
                layoutRefresh.setVisibility(View.GONE);
                // An empty result shows the empty layout, whose button asks the host activity to
                // start a new order.
                if (data.size() == 0) {
                    layoutContent.setVisibility(View.GONE);
                    layoutEmpty.setVisibility(View.VISIBLE);
                    Button btnNewOrder = (Button) rootView.findViewById(R.id.btnNewOrder);
                    btnNewOrder.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            activity.createNewOrder();
                        }
                    });
                    // This layout will be shown when list order is empty
                } else {
                    layoutContent.setVisibility(View.VISIBLE);
                    layoutEmpty.setVisibility(View.GONE);
                }
                adapter.setListData(data);
                adapter.notifyDataSetChanged();
            } else if (requiredConnection) {
                // Offline with no readable cache.
                ToastManager.showToastMessage(getActivity(),
                        getString(R.string.no_connection));
            } else {
                // Any other failure sends the request parameters to the error reporter and shows a
                // server error message.
                String functionName = "api/Order/OrderGetFinish";
                String className = "HistoryFragment";
                new APIErrorReportTask(getActivity(), parameter)
                        .execute(new String[]{functionName, className});
                ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.server_error));
            }
        }
    }

    /**
     * Creates a new task on each call. The blocking dialog appears only when nothing is listed yet
     * or the status has just been switched; for example, a resume with orders already shown
     * refreshes silently.
     */
    public void loadData() {
        task = new LoadHistoryTask();
        if (data.isEmpty() || SWITCH_ORDER_STATUS) {
            SWITCH_ORDER_STATUS = false;
            showProgressDialog(task);
        }
        task.execute();
    }

    public void showProgressDialog(AsyncTask<Void, Void, Boolean> task) {
        // The dialog cannot be cancelled by the user; it is dismissed by onPostExecute, the
        // timeout runnable or onDestroy.
        progessDialog = new ProgressDialog(getActivity());
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));
        progessDialog.show();
    }

    public void onDestroy() {
        super.onDestroy();
        // A load still running is stopped before its database is closed.
        handler.removeCallbacks(runnable);
        if (task != null) {
            task.cancel(true);
        }
        if (progessDialog != null) {
            progessDialog.dismiss();
        }
        if (db != null) {
            db.closeDatabase();
        }
    }
}
