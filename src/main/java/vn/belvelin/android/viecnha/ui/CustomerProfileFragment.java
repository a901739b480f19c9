/*
 * Shows the signed-in customer's profile from the "Account" shared preferences and lets them edit
 * their name, address and phone, city and district, and home or building address, and optionally
 * change their password. init finds the views, wires the listeners, fills the fields from
 * preferences and starts TotalPointTask to refresh the point total. setSpinnerAdapter and
 * setDistrictSpinnerData fill the spinners from MainActivity's static lists and restore the saved
 * selections. updateInfo validates the input and starts UpdateInfoTask, which changes the password
 * first when one was entered (refreshing the access token once if needed) and then posts the
 * profile update; on success the new values are written back to preferences. The running update
 * task shares one progress dialog and one Handler timeout with the fragment, and onDestroy tears
 * both down.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Building;
import vn.belvelin.android.viecnha.api.Constants;
import vn.belvelin.android.viecnha.api.District;
import vn.belvelin.android.viecnha.fptid.FPTChangePasswordBody;
import vn.belvelin.android.viecnha.fptid.FPTChangePasswordResponse;
import vn.belvelin.android.viecnha.fptid.FPTLoginAccessToken;
import vn.belvelin.android.viecnha.fptid.FPTRefreshTokenBody;
import vn.belvelin.android.viecnha.fptid.HmacSHA256;
import vn.belvelin.android.viecnha.transactions.TransactionDetailHolder;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.InputValidator;
import vn.belvelin.android.viecnha.utils.PriceUtils;
import vn.belvelin.android.viecnha.utils.SpinnerUtils;

/**
 * The host activity must implement MainActivityCallback, because onCreate casts getActivity() to
 * it; any other host makes onCreate throw ClassCastException.
 */
public class CustomerProfileFragment extends Fragment {

    private View rootView;
    /**
     * Taken from the "loginFacebook" preference; when true the password fields are never read, so
     * updateInfo always takes the profile-only path.
     */
    private boolean isFacebookLogin;

    private EditText txtFullname, txtAddress, txtEmail, txtPhoneNumber, txtCurrentPassword, txtNewPassword;
    private Spinner spinnerCity, spinnerDistrict, spinnerBuilding;
    private RadioButton rb_home, rb_building;
    private RadioGroup radio_group;

    private ArrayList<String> districtData, cityData, buildingData;
    private ArrayAdapter<String> districtAdapter, cityAdapter, buildingAdapter;
    // the city whose districts the district spinner holds
    private int districtCityId;
    private SharedPreferences prefs;
    private ProgressDialog progessDialog;
    /**
     * Holds the latest UpdateInfoTask, which the timeout runnable and onDestroy cancel;
     * TotalPointTask is never stored here.
     */
    private AsyncTask<String, Void, Void> task;
    private Handler handler = new Handler();
    /**
     * showProgressDialog posts this with a 20 second delay; if the task has not finished by then
     * it closes the dialog, cancels the task with interruption (so its onPostExecute does not run)
     * and shows the slow-connection message.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progessDialog.dismiss();
            task.cancel(true);
            ToastManager.showToastMessage(getActivity(), getString(R.string.slow_connection));
        }
    };

    private TextView lblTotalPoint;
    private MainActivityCallback activityCallback;
    private Button btnUpdateInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityCallback = (MainActivityCallback) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Mode 0 is Context.MODE_PRIVATE; every preference key this fragment reads or writes lives
        // in this "Account" file.
        prefs = getActivity().getSharedPreferences("Account", 0);
        rootView = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        isFacebookLogin = prefs.getBoolean("loginFacebook", false);

        // Any exception while wiring views or filling spinners (for example, an empty city list
        // when the first city is needed) is passed to the activity's onError, and no view is
        // returned.
        try {
            init();
        } catch (Exception e) {
            activityCallback.onError();
            return null;
        }

        return rootView;
    }

    public void init() {
        lblTotalPoint = (TextView) rootView.findViewById(R.id.lblCustomerProfilePoint);
        String currentPointMessage = getString(R.string.current_totalpoint_message);
        // Shows the cached MainActivity.totalPoint at once; TotalPointTask replaces it when the
        // server answers.
        String totalPoint = PriceUtils.formatPrice(getActivity(), MainActivity.totalPoint);
        lblTotalPoint.setText(currentPointMessage + ": " + totalPoint);

        txtFullname = (EditText)rootView.findViewById(R.id.textProfileFullname);
        txtEmail = (EditText)rootView.findViewById(R.id.textProfileEmail);
        txtPhoneNumber = (EditText)rootView.findViewById(R.id.textProfilePhone);
        txtAddress = (EditText)rootView.findViewById(R.id.textProfileAddress);
        txtCurrentPassword = (EditText)rootView.findViewById(R.id.textCurrentPassword);
        txtNewPassword = (EditText)rootView.findViewById(R.id.textNewPassword);
        spinnerCity = (Spinner)rootView.findViewById(R.id.spinnerProfileCity);
        spinnerDistrict = (Spinner)rootView.findViewById(R.id.spinnerProfileDistrict);
        spinnerBuilding = (Spinner)rootView.findViewById(R.id.spinnerBuilding);
        radio_group = (RadioGroup)rootView.findViewById(R.id.radio_group);
        rb_home = (RadioButton)rootView.findViewById(R.id.rb_home);
        rb_building = (RadioButton)rootView.findViewById(R.id.rb_building);
        // Attached before setSpinnerAdapter, so the radio button it checks from the saved
        // buildingType also runs this listener; choosing the building option restores the saved
        // building before the spinner is shown.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        spinnerBuilding.setVisibility(View.GONE);
                        break;
                    case R.id.rb_building:
                        showBuildingSpinner();
                        spinnerBuilding.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }
        });
        // Runs before the city listener is attached and sets districtCityId to the restored city,
        // so the spinner's first selection callback for that city returns early and keeps the
        // restored district.
        setSpinnerAdapter();

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int cityID = SpinnerUtils.getCityIdByPosition(spinnerCity.getSelectedItemPosition());
                // The selection of the city whose districts are shown already, as when the saved
                // city is first selected, keeps the district chosen for it.
                if (cityID == districtCityId)
                    return;
                districtCityId = cityID;
                // The district map is keyed by city id, the same id that updateInfo sends as
                // CityID.
                List<District> districtList = MainActivity.districtHashMap.get(cityID);
                // districtData is cleared and then handed to a new adapter, so the district
                // spinner only ever lists one city's districts.
                districtData.clear();
                for (District district: districtList)
                    districtData.add(district.getName());

                districtAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, districtData);
                districtAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinnerDistrict.setAdapter(districtAdapter);
                // Another city starts at its first district.
                spinnerDistrict.setSelection(0, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Missing keys give empty strings, so a new account starts with blank fields.
        String email = prefs.getString("email", "");
        String fullname = prefs.getString("fullname", "");
        String address = prefs.getString("strAddress", "");
        String phone = prefs.getString("phone", "");
        txtEmail.setText(email);
        txtFullname.setText(fullname);
        txtAddress.setText(address);
        txtPhoneNumber.setText(phone);
        btnUpdateInfo = (Button)rootView.findViewById(R.id.btnUpdateInfo);
        btnUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DoubleClickChecker drops rapid repeat taps so that one tap starts only one
                // update request.
                if (!DoubleClickChecker.isDoubleClick())
                    updateInfo();
            }
        });

        // Runs on every view creation, so the point total is refetched each time the profile is
        // opened.
        new TotalPointTask().execute();
    }

    /**
     * Creates the city and district lists, selects the saved city and district, builds the
     * building list and sets the home or building radio button from preferences.
     */
    public void setSpinnerAdapter() {
        cityData = new ArrayList<String>();
        districtData = new ArrayList<String>();

        for (int i = 0; i < MainActivity.cityList.size(); i++)
            cityData.add(MainActivity.cityList.get(i).getCityName());

        cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, cityData);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerCity.setAdapter(cityAdapter);

        // A cityId of 0 means none is saved; then, as with a saved id whose city is missing
        // (getCityPosition gives -1), the first city and its first district are used. For example,
        // a saved cityId of 7 that is not in cityList falls back to position 0.
        int cityId = prefs.getInt("cityId", 0);

        if (cityId == 0) {
            spinnerCity.setSelection(0, true);
            cityId = MainActivity.cityList.get(0).getID();
            int districtId = MainActivity.districtHashMap.get(cityId).get(0).getId();
            setDistrictSpinnerData(cityId, districtId);
        } else {
            int cityPosition = SpinnerUtils.getCityPosition(cityId);
            if (cityPosition == -1) {
                spinnerCity.setSelection(0, true);
                cityId = MainActivity.cityList.get(0).getID();
                int districtId = MainActivity.districtHashMap.get(cityId).get(0).getId();
                setDistrictSpinnerData(cityId, districtId);
            } else {
                spinnerCity.setSelection(cityPosition, true);
                // A district id that does not belong to this city is handled in
                // setDistrictSpinnerData by falling back to the first district.
                int districtId = prefs.getInt("districtId", 0);
                setDistrictSpinnerData(cityId, districtId);
            }
        }

        // Built in buildingList order, so spinner position i is buildingList.get(i); updateInfo
        // relies on this to turn the selected position into a building Id.
        buildingData = new ArrayList<String>();
        for (Building building : MainActivity.buildingList) {
            buildingData.add(building.Name);
        }
        buildingAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_center, buildingData);
        buildingAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerBuilding.setAdapter(buildingAdapter);

        // Home is the default when no type is saved; the chosen type is also copied into
        // TransactionDetailHolder for transaction screens.
        int buildingType = prefs.getInt("buildingType", Constants.TYPE_ADDRESS_HOME);
        if (buildingType == Constants.TYPE_ADDRESS_HOME) {
            rb_home.setChecked(true);
            spinnerBuilding.setVisibility(View.GONE);
        } else {
            rb_building.setChecked(true);
            showBuildingSpinner();
            spinnerBuilding.setVisibility(View.VISIBLE);
        }
        //transaction data
        TransactionDetailHolder.buildingType = buildingType;
    }

    /**
     * Appends the city's district names to districtData, which setSpinnerAdapter has just created
     * empty, and stores cityId in districtCityId so the city listener later sees this city as
     * already loaded.
     */
    public void setDistrictSpinnerData(int cityId, int districtId) {
        List<District> districtList = MainActivity.districtHashMap.get(cityId);
        districtCityId = cityId;
        for (District district: districtList)
            districtData.add(district.getName());

        districtAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, districtData);
        districtAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDistrict.setAdapter(districtAdapter);
        int districtPosition = SpinnerUtils.getDistrictPosition(cityId, districtId);
        // Example: if saved districtId 12 is not among this city's districts, the position comes
        // back -1 and the first district is selected.
        if (districtPosition == -1) districtPosition = 0;
        spinnerDistrict.setSelection(districtPosition, true);
    }

    /**
     * Selects the saved building; a saved id of 0 or an id not found in the list selects the first
     * building.
     */
    public void showBuildingSpinner() {
        int buildingId = prefs.getInt("buildingId", 0);
        if (buildingId == 0) {
            spinnerBuilding.setSelection(0, true);
        } else {
            int buildingPosition = SpinnerUtils.getBuidlingPositionById(buildingId);
            spinnerBuilding.setSelection(buildingPosition == -1 ? 0 : buildingPosition, true);
        }
    }

    /**
     * Checks connectivity, reads every field and then follows one of two paths: a profile-only
     * update when both password fields are empty, or a password change followed by the profile
     * update.
     */
    public void updateInfo() {
        if (!ConnectionChecker.isInternetConnected(getActivity())) {
            ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
            return;
        }

        String fullname = txtFullname.getText().toString().trim();
        String address = txtAddress.getText().toString().trim();
        String phone = txtPhoneNumber.getText().toString().trim();
        // Ids come from the selected spinner positions, which line up with cityList and the chosen
        // city's district list because the adapters were filled in those orders.
        int cityID = SpinnerUtils.getCityIdByPosition(spinnerCity.getSelectedItemPosition());
        int districtID = SpinnerUtils.getDistrictIdByPosition(cityID, spinnerDistrict.getSelectedItemPosition());
        int buildingType = Constants.TYPE_ADDRESS_HOME;
        if (rb_home.isChecked())
            buildingType = Constants.TYPE_ADDRESS_HOME;
        else
            buildingType = Constants.TYPE_ADDRESS_BUILDING;
        // Reads the building even when the home option is chosen; an empty building list gives 0.
        int buildingPosition = spinnerBuilding.getSelectedItemPosition();
        int buildingId = buildingPosition == -1 ? 0 : MainActivity.buildingList.get(buildingPosition).Id;
        String currentPassword = "";
        String newPassword = "";
        // Facebook logins leave both passwords empty, so they always take the profile-only branch
        // below.
        if (!isFacebookLogin) {
            currentPassword = txtCurrentPassword.getText().toString();
            newPassword = txtNewPassword.getText().toString();
        }

        // Profile-only path: the name must be valid, while phone and address are optional and are
        // validated only when filled in.
        if (currentPassword.isEmpty() && newPassword.isEmpty()) {
            if (!InputValidator.validateName(fullname)) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.invalid_name));
                return;
            }

            if (!phone.isEmpty() && !InputValidator.validatePhone(phone)) {
                ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.invalid_phone));
                return;
            }

            if (!address.isEmpty() && !InputValidator.validateAddress(address)) {
                ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.invalid_address));
                return;
            }

            // The nine strings are sent in a fixed order that UpdateInfoTask.doInBackground reads
            // back as params[0] to params[8].
            task = new UpdateInfoTask();
            task.execute(currentPassword, newPassword, fullname, address, phone,
                    String.valueOf(cityID), String.valueOf(districtID), String.valueOf(buildingType), String.valueOf(buildingId));
            // The dialog and its 20 second timeout start right after execute; onPostExecute, the
            // timeout or onDestroy closes them.
            showProgressDialog(task);
        } else {
            if (currentPassword.isEmpty()) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.empty_password));
                return;
            }

            if (!InputValidator.validatePassword(newPassword)) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.password_invalid));
                return;
            }

            task = new UpdateInfoTask();
            task.execute(currentPassword, newPassword, fullname, address, phone,
                    String.valueOf(cityID), String.valueOf(districtID), String.valueOf(buildingType), String.valueOf(buildingId));
            showProgressDialog(task);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running when the screen goes is dropped with its timeout and dialog.
        handler.removeCallbacks(runnable);
        if (task != null)
            task.cancel(true);
        if (progessDialog != null)
            progessDialog.dismiss();
    }

    /**
     * Reuses one dialog for the fragment's lifetime; it is not cancelable, so only completion, the
     * timeout or onDestroy closes it.
     */
    public void showProgressDialog(AsyncTask<String, Void, Void> task) {
        if (progessDialog == null)
            progessDialog = new ProgressDialog(getActivity());
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));
        progessDialog.show();
        // 20000 ms is the 20 second limit after which the runnable gives up on the request.
        handler.postDelayed(runnable, 20000);
    }

    //----------------------------------------------------------
    class UpdateInfoTask extends AsyncTask<String, Void, Void> {
        String json = "";
        boolean changePasswordResult = false, updateInfoResult = false;
        String currentPassword, newPassword, fullname, address, phone, cityID, districtID, buildingType, buildingId;
        String accessToken, refreshToken;
        String apiPath;
        HashMap<String, String> parameters = new HashMap<>();

        @Override
        protected Void doInBackground(String... params) {
            // The customer id is the key of the profile update; a missing id is sent as an empty
            // string.
            String id = prefs.getString("id", "");
            currentPassword = params[0];
            newPassword = params[1];
            fullname = params[2];
            address = params[3];
            phone = params[4];
            cityID = params[5];
            districtID = params[6];
            buildingType = params[7];
            buildingId = params[8];

            if (!currentPassword.isEmpty()) {
                String username = prefs.getString("email", "");
                accessToken = prefs.getString("fptAccessToken", "");
                refreshToken = prefs.getString("fptRefreshAccessToken", "");

                // second attempt runs after refreshing the access token
                for (int i = 0; i < 2; i++) {
                    parameters.clear();
                    // Each attempt signs the current access token: it is sent as a Bearer header
                    // together with its HMAC-SHA256 signature.
                    parameters.put("Authorization", "Bearer " + accessToken);
                    parameters.put("Signature", HmacSHA256.getSignature(accessToken));

                    String body = new Gson().toJson(new FPTChangePasswordBody(username, currentPassword, newPassword));
                    json = API.requestFPTID(API.FPTID_CHANGE_PASSWORD, parameters, body);

                    FPTChangePasswordResponse fptChangePasswordResponse = new Gson().fromJson(json, FPTChangePasswordResponse.class);
                    // No reply stops the loop with both results false, as a failed refresh does.
                    if (fptChangePasswordResponse == null)
                        break;
                    // Stores the tokens that worked, which are the refreshed ones when the first
                    // attempt needed a refresh.
                    if (API.RESULT_FPT_CODE_SUCCESSFUL.equals(fptChangePasswordResponse.code)) { //successful change password
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fptAccessToken", accessToken);
                        editor.putString("fptRefreshAccessToken", refreshToken);
                        editor.commit();

                        changePasswordResult = true;
                        break;
                    } else if (API.RESULT_FPT_CODE_ERROR.equals(fptChangePasswordResponse.code)) { //current password is wrong
                        changePasswordResult = false;
                        break;
                    }

                    // The refresh reads the stored refresh token, not the local refreshToken.
                    // Trace: attempt 1 gets an unknown code, the refresh returns new tokens, and
                    // attempt 2 succeeds and saves them; if attempt 2 also gets an unknown code,
                    // one more refresh runs and the loop ends with changePasswordResult false.
                    String fptRefreshAccessToken = prefs.getString("fptRefreshAccessToken", "");
                    body = new Gson().toJson(new FPTRefreshTokenBody(fptRefreshAccessToken));
                    json = API.requestFPTID(API.FPTID_REFRESH_TOKEN_GET, body);
                    FPTLoginAccessToken fptLoginAccessToken = new Gson().fromJson(json, FPTLoginAccessToken.class);

                    if (fptLoginAccessToken == null || fptLoginAccessToken.access_token == null) {
                        changePasswordResult = false;
                        updateInfoResult = false;
                        break;
                    }

                    accessToken = fptLoginAccessToken.access_token;
                    refreshToken = fptLoginAccessToken.refresh_token;
                }
            } else {
                // With no password change the profile update goes ahead at once.
                changePasswordResult = true;
            }

            if (changePasswordResult) {
                parameters.clear();
                parameters.put("Id", id);
                // Name and address are Base64-encoded before sending, while the phone and ids go
                // as plain strings.
                parameters.put("FullName", Base64Utils.encodeStringToBase64(fullname));
                parameters.put("Address", Base64Utils.encodeStringToBase64(address));
                parameters.put("Phone", phone);
                parameters.put("CityID", cityID);
                parameters.put("districtid", districtID);
                parameters.put("buildingType", buildingType);
                parameters.put("buildingId", buildingId);
                apiPath = "api/Customer/Update";
                json = API.sendRequest(apiPath, parameters);

                // Only a reply equal to RESULT_SUCCESSFUL, ignoring case, counts as success; any
                // other reply leaves updateInfoResult false.
                if (json.equalsIgnoreCase(API.RESULT_SUCCESSFUL))
                    updateInfoResult = true;
                else
                    updateInfoResult = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread; removing the timeout first stops it from cancelling a task
            // that has already finished.
            handler.removeCallbacks(runnable);
            progessDialog.dismiss();

            // The ids go back through Integer.valueOf; they parse because updateInfo produced them
            // with String.valueOf.
            if (updateInfoResult) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("fullname", fullname);
                editor.putString("strAddress", address);
                editor.putString("phone", phone);
                editor.putInt("cityId", Integer.valueOf(cityID));
                editor.putInt("districtId", Integer.valueOf(districtID));
                editor.putInt("buildingType", Integer.valueOf(buildingType));
                editor.putInt("buildingId", Integer.valueOf(buildingId));
                editor.commit();
                // Lets the activity refresh its own copy of the profile from the preferences just
                // written.
                activityCallback.setProfileData();
                ToastManager.showToastMessage(getActivity(), getString(R.string.updateInfo_successful));
                txtCurrentPassword.getText().clear();
                txtNewPassword.getText().clear();
            } else {
                // A false changePasswordResult covers a wrong password, no reply and a failed
                // refresh, and all of them show the wrong-password message.
                if (!changePasswordResult) {
                    ToastManager.showToastMessage(getActivity(), getString(R.string.wrong_password));
                }
                else {
                    // Only the RESULT_SERVER_ERROR reply is reported, together with the path and
                    // the parameters that were sent; every other failure just shows the toast.
                    if (json.equals(API.RESULT_SERVER_ERROR)) {
                        String functionName = apiPath;
                        String className = "CustomerProfileFragment";
                        new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
                    }
                    ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
                }
            }
        }
    }

    //----------------------------------------------------------
    class TotalPointTask extends AsyncTask<Void, Void, Boolean> {
        String json;
        HashMap<String, String> parameters;

        @Override
        protected Boolean doInBackground(Void... params) {
            String customerID = prefs.getString("id", "");
            parameters = new HashMap<>();
            parameters.put("CustomerId", customerID);
            json = API.sendRequest("api/Customer/CustomerGetPointTotal", parameters);
            if (json.equals(API.RESULT_SERVER_ERROR) || json.equals(API.RESULT_UPDATE_FAIL))
                return false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Closes the fragment's shared progress dialog if one has been created.
                if (progessDialog != null)
                    progessDialog.dismiss();

                if (result) {
                    // The reply body is parsed as the point value itself.
                    double totalPoint = Double.valueOf(json);
                    MainActivity.totalPoint = totalPoint;
                    activityCallback.setTotalPoint();

                    String currentPointMessage = getString(R.string.current_totalpoint_message);
                    String strTotalPoint = PriceUtils.formatPrice(getActivity(), totalPoint);
                    lblTotalPoint.setText(currentPointMessage + ": " + strTotalPoint);
                } else {
                    if (json.equals(API.RESULT_SERVER_ERROR)) {
                        String functionName = "api/Customer/CustomerGetPointTotal";
                        String className = "CustomerProfile";
                        new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
                    }
                    ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Declares the single setProfileData hook, the same call that UpdateInfoTask makes on the
     * activity after a successful save.
     */
    interface UpdateInfoCallback {
        void setProfileData();
    }
}
