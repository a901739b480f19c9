/*
 * Collects the customer's name, phone, street address, city, district and, for home-work services,
 * a home-or-building choice for a service transaction, and copies them into the static
 * TransactionDetailHolder fields. On first view creation it pre-fills the text fields from shared
 * preferences. LoadActiveLocationTask then fills TransactionDetailHolder.cityList and districtMap
 * from a local database cache or from the server. Only after that does setSpinnerAdapter bind the
 * spinners, so every spinner handler relies on those lists being loaded. A 20-second Runnable
 * cancels a slow load and shows a refresh panel whose tap restarts it. saveData, the
 * TransactionCallBack method, reads the widgets back, validates them and stores the address under
 * "address*" keys that pre-fill the form next time.
 */
package vn.belvelin.android.viecnha.transactions;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Constants;
import vn.belvelin.android.viecnha.api.ActiveCity;
import vn.belvelin.android.viecnha.api.ActiveDistrict;
import vn.belvelin.android.viecnha.api.Building;
import vn.belvelin.android.viecnha.api.CheckUpdateContent;
import vn.belvelin.android.viecnha.api.ServiceInfo;
import vn.belvelin.android.viecnha.database.AppDataHelper;
import vn.belvelin.android.viecnha.database.DatabaseUtil;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.ServiceInfoDialogFragment;
import vn.belvelin.android.viecnha.ui.ToastManager;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.InputValidator;
import vn.belvelin.android.viecnha.utils.SharedPreferenceUtils;
import vn.belvelin.android.viecnha.utils.SpinnerUtils;

public class CustomerInfoFragment extends Fragment implements TransactionCallBack {

    private RadioButton rb_home, rb_building;

    /**
     * The "Account" preferences hold two address sets: the profile values (fullname, strAddress,
     * phone, cityId, districtId, buildingType, buildingId) and the last transaction address saved
     * by saveData under "address*" keys, which is read first wherever both exist.
     */
    SharedPreferences prefs;

    /**
     * Kept across onCreateView calls so the views are inflated, wired and loaded only once per
     * fragment instance, and the text and selections the user entered survive the view being
     * requested again.
     */
    View rootView;
    EditText txtCustomerName, txtAddress, txtPhone;

    private Spinner spinnerCity, spinnerDistrict, spinnerBuilding;
    private ArrayList<String> cityData, districtData, buildingData;
    private ArrayAdapter<String> cityAdapter, districtAdapter, buildingAdapter;
    // the city whose districts the district spinner holds
    private int districtCityId;
    private RadioGroup radio_group;

    private LinearLayout layout_refresh, layout_content;

    private ProgressDialog progessDialog;

    /**
     * The load task in flight, held so the timeout Runnable can cancel the same instance that
     * loadActiveLocation started.
     */
    private AsyncTask<Void, Void, Boolean> task;
    private Handler handler = new Handler();
    /**
     * Timeout path for loadActiveLocation. A cancelled AsyncTask never reaches onPostExecute, so
     * this Runnable must itself dismiss the dialog and switch to the refresh panel.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            task.cancel(true);
            progessDialog.dismiss();
            layout_content.setVisibility(View.GONE);
            layout_refresh.setVisibility(View.VISIBLE);
            ToastManager.showToastMessage(getActivity(), getString(R.string.slow_connection));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        // Without a saved id the holder gets the string "0".
        String cusId = prefs.getString("id", "0");
        TransactionDetailHolder.customerId = cusId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_transaction_customer, container, false);

            layout_refresh = (LinearLayout) rootView.findViewById(R.id.layout_refresh);
            layout_content = (LinearLayout) rootView.findViewById(R.id.layout_content);

            txtCustomerName = (EditText) rootView.findViewById(R.id.txtTransactionCustomerName);
            txtAddress = (EditText) rootView.findViewById(R.id.txtTransactionAddress);
            txtPhone = (EditText) rootView.findViewById(R.id.txtTransactionPhone);

            String fullname = prefs.getString("addressFullName", "");
            String street;
            String phone;

            // An empty saved transaction name means no transaction address was ever saved, so all
            // three fields come from the profile instead; otherwise all three come from the
            // "address*" keys, without mixing the two sets.
            if (fullname.isEmpty()) {
                fullname = prefs.getString("fullname", "");
                street = prefs.getString("strAddress", "");
                phone = prefs.getString("phone", "");
            } else {
                street = prefs.getString("addressStr", "");
                phone = prefs.getString("addressPhone", "");
            }

            txtCustomerName.setText(fullname);
            txtAddress.setText(street);
            txtPhone.setText(phone);


            spinnerCity = (Spinner) rootView.findViewById(R.id.spinnerTransactionCity);
            spinnerDistrict = (Spinner) rootView.findViewById(R.id.spinnerTransactionDistrict);
            spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position indexes cityList directly, which works because
                    // setSpinnerAdapter builds cityData in cityList order.
                    int cityID = TransactionDetailHolder.cityList.get(position).getID();
                    // The selection of the city whose districts are shown already, as when the
                    // saved city is first selected, keeps the district chosen for it.
                    if (cityID == districtCityId)
                        return;
                    districtCityId = cityID;
                    // districtMap must hold a list for the chosen city id. The district names are
                    // replaced in place and a fresh adapter is set, so the district spinner always
                    // lists the districts of exactly one city.
                    List<ActiveDistrict> districtList = TransactionDetailHolder.districtMap.get(cityID);
                    districtData.clear();
                    for (ActiveDistrict district : districtList) {
                        districtData.add(district.getName());
                    }
                    districtAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, districtData);
                    districtAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinnerDistrict.setAdapter(districtAdapter);
                    // A new city falls back to its first district; only setDistrictSpinnerData
                    // restores a saved district.
                    spinnerDistrict.setSelection(0, true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spinnerBuilding = (Spinner) rootView.findViewById(R.id.spinnerBuilding);
            radio_group = (RadioGroup) rootView.findViewById(R.id.radio_group);
            rb_home = (RadioButton) rootView.findViewById(R.id.rb_home);
            rb_building = (RadioButton) rootView.findViewById(R.id.rb_building);

            radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_home:
                            spinnerBuilding.setVisibility(View.GONE);
                            break;
                        case R.id.rb_building:
                            // showBuildingSpinner runs before the spinner is shown so it opens on
                            // the saved building, or on position 0 when no saved building is
                            // found.
                            showBuildingSpinner();
                            spinnerBuilding.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });

            spinnerBuilding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // buildingData is built in MainActivity.buildingList order, so the position
                    // picks the matching Building and its id goes straight into the holder.
                    TransactionDetailHolder.buildingId = MainActivity.buildingList.get(position).Id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            Button btnTransactionNext = (Button) rootView.findViewById(R.id.btnTransactionNext);
            btnTransactionNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The Next step goes through the static callback of whichever transaction flow
                    // is active, chosen by the service kind held in TransactionDetailHolder.
                    if (TransactionDetailHolder.isHomeWorkService) {
                        HomeworkTransactionActivity.transactionCallback.nextStep();
                    } else {
                        RepairTransactionActivity.transactionCallback.nextStep();
                    }
                }
            });

            // Runs only on the first inflation; afterwards a reload happens only through the
            // refresh panel.
            loadActiveLocation();

            layout_refresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadActiveLocation();
                }
            });
        }

        return rootView;
    }

    /**
     * Without a connection no task starts and the refresh panel is shown at once. With one, a
     * non-cancelable dialog blocks the form until onPostExecute or the timeout Runnable dismisses
     * it.
     */
    public void loadActiveLocation() {
        if (ConnectionChecker.isInternetConnected(getActivity())) {
            progessDialog = new ProgressDialog(getActivity());
            progessDialog.setMessage(getString(R.string.please_wait));
            progessDialog.setCancelable(false);
            progessDialog.show();

            LoadActiveLocationTask task = new LoadActiveLocationTask();
            this.task = task;
            // The timeout is posted before execute, and onPostExecute removes it. Example: a load
            // finishing in 5 s clears it; one still running at 20 s is cancelled by it.
            handler.postDelayed(runnable, 20000);
            task.execute();
        } else {
            layout_content.setVisibility(View.GONE);
            layout_refresh.setVisibility(View.VISIBLE);
            ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
        }
    }

    /**
     * Must run only after a successful load, because it indexes cityList and districtMap at
     * position 0 and reads MainActivity.buildingList.
     */
    public void setSpinnerAdapter() {
        cityData = new ArrayList<String>();
        // A fresh district list is needed because setDistrictSpinnerData appends to districtData
        // without clearing it.
        districtData = new ArrayList<String>();
        int size = TransactionDetailHolder.cityList.size();
        for (int i = 0; i < size; i++) {
            cityData.add(TransactionDetailHolder.cityList.get(i).getCityName());
        }

        cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, cityData);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerCity.setAdapter(cityAdapter);

        // Marks that the city came from the profile, so the profile district may be paired with
        // it. A saved transaction city is never mixed with a profile district.
        boolean isProfileAddress = false;
        int cityId = prefs.getInt("addressCityId", 0);
        if (cityId == 0) {
            cityId = prefs.getInt("cityId", 0);
            isProfileAddress = true;
        }
        // No saved city in either set: the first active city and its first district are used.
        if (cityId == 0) {
            spinnerCity.setSelection(0, true);
            cityId = TransactionDetailHolder.cityList.get(0).getID();
            int districtId = TransactionDetailHolder.districtMap.get(cityId).get(0).getId();
            setDistrictSpinnerData(cityId, districtId);
        } else {
            int cityPosition = SpinnerUtils.getActiveCityPosition(cityId);
            // A saved city that is no longer among the active cities also falls back to the first
            // city and its first district.
            if (cityPosition == -1) {
                spinnerCity.setSelection(0);
                cityId = TransactionDetailHolder.cityList.get(0).getID();
                int districtId = TransactionDetailHolder.districtMap.get(cityId).get(0).getId();
                setDistrictSpinnerData(cityId, districtId);
            } else {
                spinnerCity.setSelection(cityPosition, true);
                int districtId = prefs.getInt("addressDistrictId", 0);
                // With a saved transaction city but no saved district, districtId stays 0, and
                // setDistrictSpinnerData then selects position 0.
                if (districtId == 0 && isProfileAddress) {
                    districtId = prefs.getInt("districtId", 0);
                }
                setDistrictSpinnerData(cityId, districtId);
            }
        }

        // BUILDING
        if (TransactionDetailHolder.isHomeWorkService) {
            buildingData = new ArrayList<String>();
            for (Building building : MainActivity.buildingList) {
                buildingData.add(building.Name);
            }
            buildingAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_center, buildingData);
            buildingAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerBuilding.setAdapter(buildingAdapter);

            // A stored 0 means no transaction building type was saved, so the profile value is
            // used, which itself defaults to TYPE_ADDRESS_HOME.
            int buildingType = prefs.getInt("addressBuildingType", 0);
            if (buildingType == 0) {
                buildingType = prefs.getInt("buildingType", Constants.TYPE_ADDRESS_HOME);
            }
            // Checking a radio button also fires the radio group listener, so showBuildingSpinner
            // and the visibility change can run twice here with the same result.
            if (buildingType == Constants.TYPE_ADDRESS_HOME) {
                rb_home.setChecked(true);
                spinnerBuilding.setVisibility(View.GONE);
            } else {
                rb_building.setChecked(true);
                showBuildingSpinner();
                spinnerBuilding.setVisibility(View.VISIBLE);
            }
            // The holder is given the type here as well, so it is set even if the user never
            // changes the radio choice.
            TransactionDetailHolder.buildingType = buildingType;
        } else {
            // Services that are not home-work never offer a building, so the holder is forced to a
            // home address with building id 0.
            radio_group.setVisibility(View.GONE);
            spinnerBuilding.setVisibility(View.GONE);
            TransactionDetailHolder.buildingType = Constants.TYPE_ADDRESS_HOME;
            TransactionDetailHolder.buildingId = 0;
        }
    }

    /**
     * Setting districtCityId before the city spinner's listener fires makes that listener skip its
     * rebuild, so the district selected here is not replaced by the city's first district.
     */
    public void setDistrictSpinnerData(int cityId, int districtId) {
        List<ActiveDistrict> districtList = TransactionDetailHolder.districtMap.get(cityId);
        districtCityId = cityId;

        for (ActiveDistrict district : districtList) {
            districtData.add(district.getName());
        }
        districtAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, districtData);
        districtAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDistrict.setAdapter(districtAdapter);
        // An unknown or 0 district id gives -1 and falls back to the first district. Example:
        // saved district 0 → position -1 → position 0.
        int position = SpinnerUtils.getActiveDistrictPosition(cityId, districtId);
        if (position == -1) {
            position = 0;
        }
        spinnerDistrict.setSelection(position, true);
    }

    /**
     * Picks the saved building: the transaction building id first, then the profile one. A 0 in
     * both, or an id no longer in the list, selects position 0.
     */
    public void showBuildingSpinner() {
        int buildingId = prefs.getInt("addressBuildingId", 0);
        if (buildingId == 0) {
            buildingId = prefs.getInt("buildingId", 0);
        }
        if (buildingId == 0) {
            spinnerBuilding.setSelection(0, true);
        } else {
            int position = SpinnerUtils.getBuidlingPositionById(buildingId);
            position = (position == -1) ? 0 : position;
            spinnerBuilding.setSelection(position, true);
        }
    }

    @Override
    public boolean saveData() {
        // Spinner positions are turned back into ids through SpinnerUtils, so this reads the same
        // list order that setSpinnerAdapter and the city listener built.
        int cityId = SpinnerUtils.getActiveCityIdByPosition(spinnerCity.getSelectedItemPosition());
        int districtId = SpinnerUtils.getActiveDistrictIdByPosition(cityId,
                spinnerDistrict.getSelectedItemPosition());
        int buildingType;
        int buildingId = 0;
        String buildingName = "";
        // For a home address the building id stays 0 and the name stays empty; only the building
        // choice reads the building spinner.
        if (rb_home.isChecked()) {
            buildingType = Constants.TYPE_ADDRESS_HOME;
        } else {
            buildingType = Constants.TYPE_ADDRESS_BUILDING;
            buildingId = SpinnerUtils.getBuildingIdByPosition(spinnerBuilding.getSelectedItemPosition());
            buildingName = MainActivity.buildingList.get(spinnerBuilding.getSelectedItemPosition()).Name;
        }
        String customerName = txtCustomerName.getText().toString();
        String addressStr = txtAddress.getText().toString();
        String phone = txtPhone.getText().toString();
        String cityName = spinnerCity.getSelectedItem().toString();
        String districtName = spinnerDistrict.getSelectedItem().toString();
        boolean result = false;

        // Checks run in order and only the first failure is shown: all three fields empty, then a
        // blank name (spaces only count as blank), then the phone, then the address.
        if (customerName.isEmpty() && addressStr.isEmpty() && phone.isEmpty()) {
            ToastManager.showToastMessage(getActivity(), getString(R.string.empty_fields));
        } else if (customerName.trim().isEmpty()) {
            ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.invalid_customer_name));
        } else if (!InputValidator.validatePhone(phone)) {
            ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.invalid_phone));
        } else if (!InputValidator.validateAddress(addressStr)) {
            ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.invalid_address));
        } else {
            result = true;
        }

        // A building name is put in front of the street. Example: building "Block A" and street
        // "12 Main St" give "Block A, 12 Main St"; a home address is just the street.
        String address = "";
        if (buildingType == Constants.TYPE_ADDRESS_BUILDING) {
            address += buildingName + ", ";
        }
        address += addressStr;

        // The holder and preferences are written whether or not validation passed. Only the return
        // value reports validity, so invalid input is still kept and pre-fills the form next time.
        TransactionDetailHolder.customerName = customerName;
        TransactionDetailHolder.address = address;
        TransactionDetailHolder.phone = phone;
        TransactionDetailHolder.cityName = cityName;
        TransactionDetailHolder.districtName = districtName;
        TransactionDetailHolder.cityId = cityId;
        TransactionDetailHolder.districtId = districtId;
        TransactionDetailHolder.buildingType = buildingType;
        TransactionDetailHolder.buildingId = buildingId;
        TransactionDetailHolder.buildingName = buildingName;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("addressFullName", txtCustomerName.getText().toString());
        editor.putString("addressStr", txtAddress.getText().toString());
        editor.putString("addressPhone", txtPhone.getText().toString());
        editor.putInt("addressCityId", cityId);
        editor.putInt("addressDistrictId", districtId);
        editor.putInt("addressBuildingType", buildingType);
        editor.putInt("addressBuildingId", buildingId);

        // commit writes synchronously, so the saved address is on disk before this method returns.
        editor.commit();

        return result;
    }

    /**
     * Loads the active cities and each city's districts for the current service into
     * TransactionDetailHolder. It uses the local cache when its stored version is current, and the
     * server otherwise. The fields json, apiPath and parameters keep the last request, so
     * onPostExecute can report which call failed.
     */
    class LoadActiveLocationTask extends AsyncTask<Void, Void, Boolean> {

        HashMap<String, String> parameters;
        String json;
        List<ActiveDistrict> districtList;
        String apiPath;
        DatabaseUtil db;
        ContentValues values;
        Type collectionType;
        int SERVICE_ID;

        public LoadActiveLocationTask() {
            parameters = new HashMap<String, String>();
            json = "";
            db = new DatabaseUtil(getActivity());
            // serviceId must be a decimal integer string. Integer.valueOf throws otherwise, and
            // the constructor runs on the calling thread, outside doInBackground's try.
            SERVICE_ID = Integer.valueOf(TransactionDetailHolder.serviceId);
        }

        /**
         * Makes one city request and then one district request per city, caching each raw JSON
         * reply by service id (and city id for districts) before parsing it. Any failed request
         * clears both cache tables and returns false, so a partial set is never left behind. The
         * stored version is raised only after every district has loaded.
         */
        public boolean getActiveCity(int version) {
            parameters.put("ServiceId", TransactionDetailHolder.serviceId);
            apiPath = "api/Customer/CityActiveGetAndroid";
            json = API.sendRequest(apiPath, parameters);
            if (!json.equals(API.RESULT_SERVER_ERROR)) {
                // Storing data in local database
                // city list
                values = new ContentValues();
                values.put(AppDataHelper.KEY_CATEGORYID, SERVICE_ID);
                values.put(AppDataHelper.KEY_TEXT, json);
                db.insertRow(AppDataHelper.TABLE_ACTIVE_CITY, values);

                // The city reply is stored before it is parsed, so a reply that fails to parse
                // still leaves a cached row. The exception is then caught by doInBackground.
                collectionType = new TypeToken<List<ActiveCity>>() {
                }.getType();
                TransactionDetailHolder.cityList = new Gson().fromJson(json, collectionType);

                for (int i = 0; i < TransactionDetailHolder.cityList.size(); i++) {
                    ActiveCity city = TransactionDetailHolder.cityList.get(i);
                    int cityID = TransactionDetailHolder.cityList.get(i).getID();

                    // The parameters map is shared, so it is cleared each time to send only this
                    // city's id with the service id.
                    parameters.clear();
                    parameters.put("ServiceId", TransactionDetailHolder.serviceId);
                    parameters.put("CityID", String.valueOf(city.getID()));
                    apiPath = "api/Customer/DistrictActiveGet";
                    json = API.sendRequest(apiPath, parameters);
                    if (!json.equals(API.RESULT_SERVER_ERROR)) {
                        // district list
                        values = new ContentValues();
                        values.put(AppDataHelper.KEY_CITYID, cityID);
                        values.put(AppDataHelper.KEY_CATEGORYID, SERVICE_ID);
                        values.put(AppDataHelper.KEY_TEXT, json);
                        db.insertRow(AppDataHelper.TABLE_ACTIVE_DISTRICT, values);

                        collectionType = new TypeToken<List<ActiveDistrict>>() {
                        }.getType();
                        List<ActiveDistrict> districtList = new Gson().fromJson(json, collectionType);
                        TransactionDetailHolder.districtMap.put(city.getID(), districtList);
                    } else {
                        // When a district request fails, the loop stops at once and the rows
                        // already inserted are cleared, as on a failed city request.
                        db.deleteAllRows(AppDataHelper.TABLE_ACTIVE_CITY);
                        db.deleteAllRows(AppDataHelper.TABLE_ACTIVE_DISTRICT);
                        return false;
                    }
                }

                // update version after loading completely
                db.updateVersion(AppDataHelper.ID_ACTIVE_CITY, version);
                return true;
            } else {
                db.deleteAllRows(AppDataHelper.TABLE_ACTIVE_CITY);
                db.deleteAllRows(AppDataHelper.TABLE_ACTIVE_DISTRICT);
                return false;
            }
        }

        /**
         * Fetches the server's version list once and keys it by id in the static
         * MainActivity.updateVersionMap. On a server error the map stays unchanged and false is
         * returned.
         */
        public boolean getCheckUpdate() {
            parameters = new HashMap<String, String>();
            parameters.put("Id", "0");
            apiPath = "api/system/CheckUpdateContent";
            json = API.sendRequest(apiPath, parameters);
            if (!json.equals(API.RESULT_SERVER_ERROR)) {
                collectionType = new TypeToken<List<CheckUpdateContent>>() {
                }.getType();
                List<CheckUpdateContent> updateVersionList = new Gson().fromJson(json, collectionType);

                MainActivity.updateVersionMap = new HashMap<>();
                for (int i = 0; i < updateVersionList.size(); i++) {
                    CheckUpdateContent item = updateVersionList.get(i);
                    MainActivity.updateVersionMap.put(item.getId(), item);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The version map is fetched only while it is null. After that it is reused for
                // every later load while the static field holds it.
                if (MainActivity.updateVersionMap == null) {
                    if (!getCheckUpdate()) {
                        return false;
                    }
                }
                // A version list with no ID_ACTIVE_CITY entry makes get return null. The
                // NullPointerException lands in the catch below and the load fails.
                int version = MainActivity.updateVersionMap.get(AppDataHelper.ID_ACTIVE_CITY).getVersion();

                // The cache is trusted when its stored version is at least the server's. Example:
                // stored 3 and server 3 read the cache; stored 2 and server 3 clear it and
                // refetch.
                if (db.getVersion(AppDataHelper.ID_ACTIVE_CITY) >= version) {
                    Cursor cursor = db.query("SELECT * FROM " + AppDataHelper.TABLE_ACTIVE_CITY + " WHERE "
                            + AppDataHelper.KEY_CATEGORYID + "=" + SERVICE_ID);
                    // A current version but no city row for this service means this service was
                    // never cached, so it is fetched from the server.
                    if (cursor.getCount() == 0) {
                        if (!getActiveCity(version)) {
                            return false;
                        }
                    } else {
                        while (cursor.moveToNext()) {
                            String text = cursor
                                    .getString(cursor.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT));
                            collectionType = new TypeToken<List<ActiveCity>>() {
                            }.getType();
                            // Each row replaces cityList, so with several rows for the service the
                            // last row read wins.
                            TransactionDetailHolder.cityList = new Gson().fromJson(text, collectionType);

                            for (int i = 0; i < TransactionDetailHolder.cityList.size(); i++) {
                                int id = TransactionDetailHolder.cityList.get(i).getID();
                                Cursor c = db.query("SELECT * FROM " + AppDataHelper.TABLE_ACTIVE_DISTRICT
                                        + " WHERE " + AppDataHelper.KEY_CITYID + "=" + id + " AND "
                                        + AppDataHelper.KEY_CATEGORYID + "=" + SERVICE_ID);
                                while (c.moveToNext()) {
                                    text = c.getString(c.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT));
                                    collectionType = new TypeToken<List<ActiveDistrict>>() {
                                    }.getType();
                                    districtList = new Gson().fromJson(text, collectionType);
                                    // As with cities, a later district row for the same city
                                    // overwrites an earlier one, and a city with no district row
                                    // gets no entry in districtMap.
                                    TransactionDetailHolder.districtMap.put(id, districtList);
                                }
                                c.close();
                            }
                        }
                    }
                    cursor.close();
                } else {
                    db.deleteAllRows(AppDataHelper.TABLE_ACTIVE_CITY);
                    db.deleteAllRows(AppDataHelper.TABLE_ACTIVE_DISTRICT);
                    if (!getActiveCity(version)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                // Any exception, whether from the network, JSON parsing or the database, turns
                // into a plain failure. This shows the refresh panel, but a report is sent only if
                // the last reply was a server error.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Removing the timeout first stops the Runnable from later cancelling a finished task
            // and hiding the content just shown.
            handler.removeCallbacks(runnable);
            if (progessDialog != null) {
                progessDialog.dismiss();
            }

            if (result) {
                layout_content.setVisibility(View.VISIBLE);
                layout_refresh.setVisibility(View.GONE);
                setSpinnerAdapter();
                // The service description is shown once per category. ServiceInfoTask marks the
                // category visited only after showing it, so a failed or skipped fetch retries on
                // the next load.
                if (!SharedPreferenceUtils.checkVisitedCategory(getActivity(),
                        TransactionDetailHolder.categoryId)) {
                    if (ConnectionChecker.isInternetConnected(getActivity())) {
                        ServiceInfoTask task = new ServiceInfoTask();
                        task.execute();
                    }
                }
            } else {
                layout_content.setVisibility(View.GONE);
                layout_refresh.setVisibility(View.VISIBLE);
                // The report names apiPath and parameters from the last request made, which is the
                // one that failed. A failure from an exception instead leaves json holding
                // something other than a server error, so nothing is reported.
                if (json.equals(API.RESULT_SERVER_ERROR)) {
                    String functionName = apiPath;
                    String className = "HomeworkTransactionActivity";
                    new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
                }
                ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
            }
        }

    }

    /**
     * Fetches the description text for the current category and shows it in a dialog. The Integer
     * parameters are not read.
     */
    class ServiceInfoTask extends AsyncTask<Integer, Void, Boolean> {
        HashMap<String, String> parameters;
        String json;
        ServiceInfo item;

        @Override
        protected Boolean doInBackground(Integer... params) {
            parameters = new HashMap<String, String>();
            parameters.put("Id", TransactionDetailHolder.categoryId);
            json = API.sendRequest("api/Service/ServiceAppDecriptionGet", parameters);
            if (!json.equalsIgnoreCase(API.RESULT_SERVER_ERROR)) {
                item = new Gson().fromJson(json, ServiceInfo.class);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // loadActiveLocation's dialog is normally dismissed already when this runs. Dismissing
            // again is done only when the field is not null.
            if (progessDialog != null) {
                progessDialog.dismiss();
            }
            // A reply after the screen was left or paused is dropped; the next visit asks again.
            if (!isResumed())
                return;
            // Only a successful fetch marks the category visited, so an error leaves the
            // description to be asked for again on the next load.
            if (result) {
                ServiceInfoDialogFragment infoDialog = ServiceInfoDialogFragment.newInstaint(item.Description);
                infoDialog.setCancelable(true);
                infoDialog.show(getFragmentManager(), "SERVICE INFO");
                SharedPreferenceUtils.addVisitedCategory(getActivity(), TransactionDetailHolder.categoryId);
            } else {
                // equals here is stricter than the equalsIgnoreCase used in doInBackground, so
                // only an exact server-error reply is reported.
                if (json.equals(API.RESULT_SERVER_ERROR)) {
                    String functionName = "api/Service/ServiceAppDecriptionGet";
                    String className = "HomeworkTransactionDetailFragment";
                    new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
                }
            }
        }

    }

}
