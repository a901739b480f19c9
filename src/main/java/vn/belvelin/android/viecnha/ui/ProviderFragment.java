/*
 * Shows a grid of service providers read from a local database table, where the whole list is kept
 * as one JSON string. A background task parses the list with Gson and decodes each provider's
 * Base64 image into a Bitmap. loadData runs on every resume, but the progress dialog and its
 * 20-second timeout appear only while the list is empty. If the timeout fires first, the content
 * is swapped for a refresh layout whose tap retries. Tapping a grid item opens
 * ProviderDetailActivity with that provider.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.ServiceProvider;
import vn.belvelin.android.viecnha.database.AppDataHelper;
import vn.belvelin.android.viecnha.database.DatabaseUtil;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.ServiceProviderAdapter;

public class ProviderFragment extends Fragment {
    private ServiceProviderAdapter adapter;
    private GridView gridView;
    private ArrayList<ServiceProvider> data;
    private LinearLayout layoutHotline;
    private View rootView;
    private ProgressDialog progessDialog;
    private LinearLayout layoutContent, layoutRefresh;
    /**
     * Shared by the timeout runnable and onPostExecute. It is set false when the dialog is shown
     * and true when the task finishes, so a timeout that fires after completion does nothing.
     */
    private boolean isTaskcompleted;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and returned again when the view is recreated, so views,
        // adapter and listeners are not rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_service_provider, container, false);
            layoutContent = (LinearLayout) rootView.findViewById(R.id.layout_content);
            layoutRefresh = (LinearLayout) rootView.findViewById(R.id.layout_refresh);
            layoutHotline = (LinearLayout) rootView.findViewById(R.id.layoutHotline);
            layoutHotline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the dialer with the hotline number from resources filled in.
                    Intent i = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + getString(R.string.hot_line_number)));
                    startActivity(i);
                }
            });
            gridView = (GridView) rootView.findViewById(R.id.gv_provider);
            data = new ArrayList<>();
            adapter = new ServiceProviderAdapter(getActivity(), R.id.gv_provider, data);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // data is the adapter's own list, so the grid position indexes it directly.
                    ServiceProvider item = data.get(position);
                    Intent detail = new Intent(getActivity(), ProviderDetailActivity.class);
                    detail.putExtra("item", item);
                    startActivity(detail);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, including on return from the detail screen.
        loadData();
    }

    public void loadData() {
        // Connectivity is required here, even though the task only reads the local table.
        if (ConnectionChecker.isInternetConnected(getActivity())) {
            TaskgetProvider task = new TaskgetProvider();
            // Only a load that starts with an empty list shows the dialog and arms the timeout;
            // later loads refresh without either.
            if (data.isEmpty()) {
                showProgressDialog(task);
            }
            task.execute();
        } else {
            ToastManager.showToastMessage(getActivity(),
                    getString(R.string.no_connection));
        }
    }

    /**
     * A new Handler is made on each call. The runnable is never removed, so it relies on
     * isTaskcompleted to skip work once the task is done.
     */
    public void showProgressDialog(final AsyncTask<Void, Void, Boolean> task) {
        isTaskcompleted = false;
        progessDialog = new ProgressDialog(getActivity());
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));
        progessDialog.show();
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTaskcompleted) {
                    task.cancel(true);
                    progessDialog.dismiss();
                    // Retrying calls loadData again. A failed or cancelled first load leaves data
                    // empty, so the retry shows the dialog again.
                    layoutRefresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                    layoutContent.setVisibility(View.GONE);
                    layoutRefresh.setVisibility(View.VISIBLE);
                }
            }
        }, 20000);
    }

    class TaskgetProvider extends AsyncTask<Void, Void, Boolean> {
        HashMap<String, String> parameters = new HashMap<>();
        String json;
        ArrayList<ServiceProvider> list = new ArrayList<>();
        ServiceProvider item;
        /**
         * The database handle is taken when the task is constructed on the UI thread and used
         * later in doInBackground.
         */
        DatabaseUtil db = MainActivity.getDatabase(getActivity());

        protected Boolean doInBackground(Void... arg0) {
            try {
                // Only the KEY_TEXT column of the first row is read. With no row, json stays null,
                // Gson returns null for it, list.size() then throws, and the catch returns false.
                Cursor c = db.query("SELECT * FROM " + AppDataHelper.TABLE_PROVIDER);
                if (c.moveToNext()) {
                    json = c.getString(c.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT));
                }
                c.close();
                Type collectionType = new TypeToken<List<ServiceProvider>>() {
                }.getType();
                list = new Gson().fromJson(json, collectionType);
                for (int i = 0; i < list.size(); i++) {
                    // Each provider's Base64 image becomes a Bitmap here, off the UI thread.
                    // BitmapFactory returns null for bytes it cannot decode, and that null is
                    // stored as is.
                    byte[] b = Base64Utils.decodeBase64ToBytes(list.get(i).getImageData());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    list.get(i).setBitmap(bitmap);
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            // Set before anything else so a pending timeout sees the task as done.
            isTaskcompleted = true;
            progessDialog.dismiss();
            layoutContent.setVisibility(View.VISIBLE);
            layoutRefresh.setVisibility(View.GONE);

            // The list is cleared in both outcomes, so after a failure it is empty and the next
            // loadData shows the dialog again.
            data.clear();
            if (result) {
                for (int i = 0; i < list.size(); i++) {
                    data.add(list.get(i));
                }
                adapter.setListData(data);
                adapter.notifyDataSetChanged();
            } else {
                // json stays null when the provider table has no row
                if (API.RESULT_SERVER_ERROR.equals(json)) {
                    String functionName = "api/Service/ProviderGet";
                    String className = "ServiceProviderFragment";
                    new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
                }
                ToastManager.showToastMessage(getActivity(),
                        getResources().getString(R.string.server_error));
            }
        }
    }
}
