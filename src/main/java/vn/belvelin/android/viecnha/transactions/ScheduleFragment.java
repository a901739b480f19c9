/*
 * Lets the user pick a date and a time window for a home-work or repair order, and asks the server
 * to price each choice. The chosen day and hours live in fields. Every date, time or all-day
 * change calls checkOrder, which runs CheckOrderTask under a 20-second watchdog. The task writes
 * price and coupon data into the shared static TransactionDetailHolder, and onPostExecute shows
 * the price or an error. saveData copies the schedule fields into the same holder for later steps.
 * For repair orders the end-time views and all-day box are hidden, and the end time sent equals
 * the start time.
 */
package vn.belvelin.android.viecnha.transactions;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.OrderCheck;
import vn.belvelin.android.viecnha.customwidget.MyFonts;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.ToastManager;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.CalendarUtil;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;

public class ScheduleFragment extends Fragment implements OnClickListener, OnDateSetListener, OnTimeSetListener, TransactionCallBack {

    View rootView;

    /**
     * Created on the first check and reused by later checks; it is not cancelable, so the user
     * waits until the task ends or the watchdog fires.
     */
    private ProgressDialog progessDialog;
    /**
     * The running check, kept so the watchdog and onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Boolean> task;
    /**
     * Created on the thread that builds the fragment, so the watchdog runs on the UI thread and
     * may touch views.
     */
    private Handler handler = new Handler();
    // Gives up on a slow request after the timeout and shows the refresh layout
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // cancel(true) interrupts the background request, and a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so this runnable alone has to restore the UI.
            task.cancel(true);
            progessDialog.dismiss();
            layout_refresh.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
            ToastManager.showToastMessage(getActivity(), getString(R.string.slow_connection));
        }
    };

    TextView lblStartTime;
    TextView lblEndTime;
    /**
     * Start and end times are held as 24-hour values (0–23); they are turned into 12-hour text
     * plus the "CH" or "SA" label only for display.
     */
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;

    TextView lblStartTimeAmPm;
    TextView lblEndTimeAmPm;

    CheckBox cbWorkAllDay;

    TextView lblDate;
    Button btnError;
    Button btnNext;
    LinearLayout layout_refresh;
    LinearLayout layout_content;
    LinearLayout layoutPrice;

    TextView lblServicePrice;

    int year;
    /**
     * month is 1-based (1–12) in this class; it is converted to 0-based for DatePickerDialog and
     * Calendar and back in onDateSet.
     */
    int month;
    int day;


    /**
     * Hour limits are set in onCreate, not at declaration, because END_HOUR and
     * RECOMMENDED_WORK_HOUR depend on the holder's service type and area.
     */
    public int MIN_WORK_HOUR;
    public int RECOMMENDED_WORK_HOUR;
    public int OPEN_HOUR;
    public int END_HOUR;
    public int OFFICE_START_HOUR;
    public int OFFICE_END_HOUR;
    public int LIMIT_HOUR;

    LinearLayout liStartTime;
    LinearLayout liEndTime;

    /**
     * Set just before a TimePickerDialog opens, because both dialogs share one onTimeSet callback
     * and this flag tells it which time to update.
     */
    boolean isStartTimeSetCallback;

    int mWeekNumber = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MIN_WORK_HOUR = 3;

        OPEN_HOUR = 8;

        // The home-work day ends at 19, otherwise at 17, so LIMIT_HOUR comes out as 16 or 14
        // respectively.
        if (TransactionDetailHolder.isHomeWorkService) {
            END_HOUR = 19;
        } else {
            END_HOUR = 17;
        }

        // Area bands match calculateEndTime: below 100 gives 3 hours, 100 up to below 150 gives 4,
        // 150 or more gives 5; for example, an area of 120 gives 4.
        if (TransactionDetailHolder.square < 100) {
            RECOMMENDED_WORK_HOUR = 3;
        } else if (TransactionDetailHolder.square >= 100 && TransactionDetailHolder.square < 150) {
            RECOMMENDED_WORK_HOUR = 4;
        } else {
            RECOMMENDED_WORK_HOUR = 5;
        }
        OFFICE_START_HOUR = 8;
        OFFICE_END_HOUR = 17;
        LIMIT_HOUR = END_HOUR - MIN_WORK_HOUR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in a field, so if the fragment's view is recreated the same
        // tree is returned and the setup and first check run only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_transaction_schedule, container, false);
            cbWorkAllDay = ((CheckBox) rootView.findViewById(R.id.cbWorkAllDay));
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), MyFonts.FONT_PATH_REGULAR);
            cbWorkAllDay.setTypeface(tf);
            cbWorkAllDay.setOnClickListener(this);

            liStartTime = (LinearLayout) rootView.findViewById(R.id.layout_starttime_circle);
            liEndTime = (LinearLayout) rootView.findViewById(R.id.layout_endtime_circle);

            if (!TransactionDetailHolder.isHomeWorkService) {
                liEndTime.setVisibility(View.GONE);
            }

            // Both circles get the same params object, making each a square one third of the
            // screen width.
            ViewGroup.LayoutParams lp = liStartTime.getLayoutParams();
            lp.width = MainActivity.SCREEN_WITDH / 3;
            lp.height = MainActivity.SCREEN_WITDH / 3;
            liStartTime.setLayoutParams(lp);
            liEndTime.setLayoutParams(lp);

            lblStartTimeAmPm = (TextView) rootView.findViewById(R.id.lbl_starttime_am_pm);
            lblEndTimeAmPm = (TextView) rootView.findViewById(R.id.lbl_endtime_am_pm);

            lblStartTime = (TextView) rootView.findViewById(R.id.lblTransactionStartTime);
            // lblDate must be found before generateNewSchedule runs below, because that method
            // writes the date into it.
            lblDate = (TextView) rootView.findViewById(R.id.lblTransactionDate);
            lblEndTime = (TextView) rootView.findViewById(R.id.lblTransactionEndTime);
            btnNext = (Button) rootView.findViewById(R.id.btnTransactionNext);
            layoutPrice = (LinearLayout) rootView.findViewById(R.id.layout_price);
            lblServicePrice = (TextView) rootView.findViewById(R.id.lbl_service_price);
            btnNext.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TransactionDetailHolder.isHomeWorkService) {
                        HomeworkTransactionActivity.transactionCallback.nextStep();
                    } else {
                        RepairTransactionActivity.transactionCallback.nextStep();
                    }
                }
            });

            btnError = (Button) rootView.findViewById(R.id.btnScheduleError);

            if (!TransactionDetailHolder.isHomeWorkService) {
                lblEndTime.setVisibility(View.GONE);
                btnNext.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.lblTo).setVisibility(View.GONE);
                cbWorkAllDay.setVisibility(View.GONE);
            }

            // generateNewSchedule must come first: it sets startHour and startMinute that the text
            // and end-time calls read.
            generateNewSchedule();
            setStartTimeText(startHour, startMinute);
            if (TransactionDetailHolder.isHomeWorkService) {
                // Home-work jobs derive the end from the start and area; repair jobs show the
                // start time in the end label too.
                calculateEndTime(startHour, startMinute);
            } else {
                setEndTimeText(startHour, startMinute);
            }

            liStartTime.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isStartTimeSetCallback = true;
                    // The last argument false opens the picker in 12-hour mode, matching the
                    // labels.
                    new TimePickerDialog(getActivity(), ScheduleFragment.this, startHour, startMinute, false).show();
                }
            });

            liEndTime.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isStartTimeSetCallback = false;
                    new TimePickerDialog(getActivity(), ScheduleFragment.this, endHour, endMinute, false).show();
                }
            });

            lblDate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picker wants a 0-based month, hence month - 1.
                    new DatePickerDialog(getActivity(), ScheduleFragment.this, year, month - 1, day).show();
                }
            });

            ((Button) rootView.findViewById(R.id.btnTransactionNext)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TransactionDetailHolder.isHomeWorkService) {
                        HomeworkTransactionActivity.transactionCallback.nextStep();
                    } else {
                        RepairTransactionActivity.transactionCallback.nextStep();
                    }

                }
            });

            layout_content = (LinearLayout) rootView.findViewById(R.id.layout_content);
            layout_refresh = (LinearLayout) rootView.findViewById(R.id.layout_refresh);

            layout_refresh.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkOrder();
                }
            });

            // Prices the default schedule at once, so the screen shows a price or error without
            // user input.
            checkOrder();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A check still running when the screen goes is dropped with its watchdog and dialog.
        handler.removeCallbacks(runnable);
        // task is null until the first online check, and progessDialog until the first check shows
        // it.
        if (task != null)
            task.cancel(true);
        if (progessDialog != null)
            progessDialog.dismiss();
    }

    public void checkOrder() {

        // Offline, no request or watchdog is started; only the error button is shown.
        if (ConnectionChecker.isInternetConnected(getActivity())) {
            if (progessDialog == null) {
                progessDialog = new ProgressDialog(getActivity());
            }
            progessDialog.setMessage(getString(R.string.please_wait));
            progessDialog.setCancelable(false);
            progessDialog.show();
            task = new CheckOrderTask();
            // The watchdog is posted before execute so it exists when onPostExecute removes it; 20
            // * 1000 is 20,000 ms.
            handler.postDelayed(runnable, 20 * 1000);
            task.execute();
        } else {
            setError(getString(R.string.no_connection));
        }
    }

    public void generateNewSchedule() {

        String[] dateTime = getDateTime();
        // getDateTime returns [date, time] from "yyyy-MM-dd HH:mm"; the date part splits into
        // year, 1-based month and day.
        String[] date = dateTime[0].split("-");

        year = Integer.valueOf(date[0]);
        month = Integer.valueOf(date[1]);
        day = Integer.valueOf(date[2]);

        // Each new schedule starts at OPEN_HOUR with zero minutes, so the default is tomorrow at
        // 8:00.
        startHour = OPEN_HOUR;
        startMinute = 0;
        lblDate.setText(formatDate());
    }

    public String[] getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Adds exactly 86,400,000 ms to now, which fits in int, and formats it in the device's
        // default time zone.
        long tomorrow = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
        Date date = new Date(tomorrow);
        String[] dateTime = dateFormat.format(date).split(" ");
        return dateTime;
    }

    /**
     * Adds 3, 4 or 5 hours by area to the minutes, then carries whole hours: start 8:00 with area
     * 120 gives 240 minutes, four carries, end 12:00 labelled "CH".
     */
    public void calculateEndTime(int hour, int minute) {
        int totalMinute = 0;
        if (TransactionDetailHolder.square < 100) {
            totalMinute = minute + 3 * 60;
        } else if (TransactionDetailHolder.square >= 100 && TransactionDetailHolder.square < 150) {
            totalMinute = minute + 4 * 60;
        } else {
            totalMinute = minute + 5 * 60;
        }
        while (totalMinute > 59) {
            totalMinute -= 60;
            hour += 1;
        }

        // Stored before the 12-hour conversion below, so the end fields keep 24-hour values.
        endHour = hour;
        endMinute = totalMinute;

        boolean isPMTime = false;

        StringBuilder sb = new StringBuilder();
        // Hour 12 is marked "CH" but left as 12; hours 13–23 become 1–11; hour 0 stays 0.
        if (hour >= 12) {
            isPMTime = true;
        }
        if (hour > 12) {
            hour = hour - 12;
        }
        sb.append(hour);
        sb.append(":");
        if (totalMinute < 10) {
            sb.append("0" + totalMinute);
        } else {
            sb.append(totalMinute);
        }
        lblEndTime.setText(sb.toString());

        if (isPMTime) {
            lblEndTimeAmPm.setText("CH");
        } else {
            lblEndTimeAmPm.setText("SA");
        }
    }

    /**
     * Reverses the three dash-separated parts, for example "yyyy-MM-dd" to "dd-MM-yyyy"; input
     * with fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    public String convertDate(String date) {
        String[] temp = date.split("-");
        return temp[2] + "-" + temp[1] + "-" + temp[0];
    }

    /**
     * The parameters shadow the fields, so the 12-hour conversion changes only the local copies
     * and the stored start time keeps its 24-hour value.
     */
    public void setStartTimeText(int startHour, int startMinute) {
        StringBuilder sb = new StringBuilder();

        boolean isPMTime = false;
        if (startHour >= 12) {
            isPMTime = true;
        }

        if (startHour > 12) {
            startHour = startHour - 12;
        }
        sb.append(startHour);
        sb.append(":");
        if (startMinute < 10) {
            sb.append("0" + startMinute);
        } else {
            sb.append(startMinute);
        }
        lblStartTime.setText(sb.toString());

        if (isPMTime) {
            lblStartTimeAmPm.setText("CH");
        } else {
            lblStartTimeAmPm.setText("SA");
        }
    }

    public void setEndTimeText(int endHour, int endMinute) {
        StringBuilder sb = new StringBuilder();

        boolean isPMTime = false;
        if (endHour >= 12) {
            isPMTime = true;
        }

        if (endHour > 12) {
            endHour = endHour - 12;
        }
        sb.append(endHour);
        sb.append(":");
        if (endMinute < 10) {
            sb.append("0" + endMinute);
        } else {
            sb.append(endMinute);
        }
        lblEndTime.setText(sb.toString());

        if (isPMTime) {
            lblEndTimeAmPm.setText("CH");
        } else {
            lblEndTimeAmPm.setText("SA");
        }
    }

    /**
     * Builds "dd-MM-yyyy" with day and month zero-padded to two digits; day 5 and month 3 give
     * "05-03-" followed by the year.
     */
    public String formatDate() {
        StringBuilder sb = new StringBuilder();
        if (day < 10) {
            sb.append("0" + day);
        } else {
            sb.append(day);
        }
        sb.append("-");
        if (month < 10) {
            sb.append("0" + month);
        } else {
            sb.append(month);
        }
        sb.append("-");
        sb.append(year);
        return sb.toString();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Acts only while the picker's view is still shown, so a callback from a dialog no longer
        // on screen changes nothing.
        if (view.isShown()) {
            // Only the picked field is updated; choosing a new start does not move the end time.
            if (isStartTimeSetCallback) {
                startHour = hourOfDay;
                startMinute = minute;
            } else {
                endHour = hourOfDay;
                endMinute = minute;
            }

            StringBuilder sb = new StringBuilder();

            boolean isPMTime = false;
            if (hourOfDay >= 12) {
                isPMTime = true;
            }

            if (hourOfDay > 12) {
                hourOfDay = hourOfDay - 12;
            }

            sb.append(hourOfDay);
            sb.append(":");
            if (minute < 10) {
                sb.append("0" + minute);
            } else {
                sb.append(minute);
            }
            if (isStartTimeSetCallback) {
                lblStartTime.setText(sb.toString());
                if (isPMTime) {
                    lblStartTimeAmPm.setText("CH");
                } else {
                    lblStartTimeAmPm.setText("SA");
                }
            } else {
                lblEndTime.setText(sb.toString());
                if (isPMTime) {
                    lblEndTimeAmPm.setText("CH");
                } else {
                    lblEndTimeAmPm.setText("SA");
                }
            }
            // Every accepted time change re-prices the order with the server.
            checkOrder();
        }
    }

    /**
     * Counts minutes from midnight, adds RECOMMENDED_WORK_HOUR hours, then splits back: 8:30 with
     * 4 hours gives 750 minutes, so 12:30 labelled "CH".
     */
    public void generateEndTimeByStartTime() {
        int totalMinute = startHour * 60 + startMinute + RECOMMENDED_WORK_HOUR * 60;
        int hour = 0;
        int minute = totalMinute;
        while (minute > 59) {
            minute -= 60;
            hour += 1;
        }
        endHour = hour;
        endMinute = minute;
        StringBuilder sb = new StringBuilder();

        boolean isPMTime = false;
        if (hour >= 12) {
            isPMTime = true;
        }

        if (hour > 12) {
            hour = hour - 12;
        }

        sb.append(hour);
        sb.append(":");
        if (minute < 10) {
            sb.append("0" + minute);
        } else {
            sb.append(minute);
        }
        lblEndTime.setText(sb.toString());

        if (isPMTime) {
            lblEndTimeAmPm.setText("CH");
        } else {
            lblEndTimeAmPm.setText("SA");
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (view.isShown()) {
            this.year = year;
            // Converts the picker's 0-based month back to this class's 1-based month.
            this.month = monthOfYear + 1;
            this.day = dayOfMonth;
            lblDate.setText(formatDate());

            checkOrder();
        }
    }

    /**
     * Hiding the price frame and the next button leaves the error button as the only outcome, so
     * the user cannot move on from a rejected schedule.
     */
    public void setError(String error) {
        btnError.setText(error);
        btnError.setVisibility(View.VISIBLE);
        layoutPrice.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
    }

    public void setPrice() {
        StringBuilder sb = new StringBuilder();
        // The price is cast to int before formatting, dropping any fraction; with '.' as grouping
        // separator 250000 becomes "250.000", followed by the currency string, a newline and the
        // VAT text.
        if (TransactionDetailHolder.price > 0) {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setGroupingSeparator('.');
            DecimalFormat df = new DecimalFormat("###,###.###", dfs);
            String price = df.format((int) TransactionDetailHolder.price);
            sb.append(price);
            sb.append(getResources().getString(R.string.vnd));
            sb.append("\n");
            sb.append(getString(R.string.vat_included));
        } else {
            sb.append(getString(R.string.free_price));
        }
        lblServicePrice.setText(sb.toString());

        /*
         * if price is 0 don't show the price frame
         */

        if (TransactionDetailHolder.price != 0) {
            layoutPrice.setVisibility(View.VISIBLE);
        } else {
            layoutPrice.setVisibility(View.GONE);
        }
        btnError.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
    }

    public void setDateForWorkAllDay() {
        boolean isError = false;

        Calendar cal = Calendar.getInstance();

        // If the office start time on the chosen date has already passed, the date moves to
        // tomorrow; otherwise the date already chosen is kept.
        Calendar chosen = Calendar.getInstance();
        // Calendar.set keeps the current seconds and milliseconds, so the comparison is against
        // now at minute precision plus those leftovers.
        chosen.set(year, month - 1, day, startHour, startMinute);
        if (chosen.before(cal)) {
            isError = true;
        }

        if (isError) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 1);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        lblDate.setText(formatDate());
    }

    /**
     * Runs one order check; the fields carry results from the background thread to onPostExecute.
     */
    class CheckOrderTask extends AsyncTask<Void, Void, Boolean> {

        String json;
        HashMap<String, String> params = new HashMap<String, String>();
        String errorMessage;
        /**
         * isError means the server answered but refused the schedule; networkError means the
         * request or parsing threw.
         */
        boolean isError = false;
        boolean networkError = false;

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                // Start and end share the same day; only the hour and minute differ.
                String startDate = CalendarUtil.convertToDateTime(year, month, day, startHour, startMinute);
                String endDate = "";
                if (TransactionDetailHolder.isHomeWorkService) {
                    endDate = CalendarUtil.convertToDateTime(year, month, day, endHour, endMinute);
                } else {
                    endDate = startDate;
                }

                params.put("CustomerId", TransactionDetailHolder.customerId);
                params.put("ServiceId", TransactionDetailHolder.serviceId);
                params.put("districtid", String.valueOf(TransactionDetailHolder.districtId));
                params.put("buildingId", String.valueOf(TransactionDetailHolder.buildingId));
                params.put("StartDate", startDate);
                params.put("EndDate", endDate);

                json = API.sendRequest("api/Order/OrderCheck", params);

                // A reply other than the server-error marker is parsed; both an accepted and a
                // refused reply return true, and isError tells them apart.
                if (!json.equals(API.RESULT_SERVER_ERROR)) {
                    Gson gson = new Gson();
                    OrderCheck response = gson.fromJson(json, OrderCheck.class);
                    // Code 1 is the only accepted case; it stores price, coupon limit and free
                    // flag in the shared holder for later steps.
                    if (response.Code == 1) {
                        TransactionDetailHolder.price = response.Data.Price;
                        TransactionDetailHolder.couponMax = (int) response.Data.CouponMax;
                        TransactionDetailHolder.isFree = response.Data.Free;
                    } else {
                        isError = true;
                        errorMessage = response.Message;
                    }
                    return true;
                }

            } catch (Exception e) {
                networkError = true;
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Stops the watchdog so it cannot cancel a task that has finished or hide the fresh
            // result.
            handler.removeCallbacks(runnable);
            if (progessDialog != null) {
                progessDialog.dismiss();
            }
            // true means a readable reply, so the content layout comes back even after an earlier
            // timeout had replaced it.
            if (result) {
                layout_refresh.setVisibility(View.GONE);
                layout_content.setVisibility(View.VISIBLE);
                if (!isError) {
                    setPrice();
                } else {
                    setError(errorMessage);
                }
            } else {
                layout_refresh.setVisibility(View.VISIBLE);
                layout_content.setVisibility(View.GONE);
                if (networkError) {
                    setError(getString(R.string.no_connection));
                } else {
                    // On a server-error reply the price is set to 0, so setPrice shows the
                    // free-price text, and the failure is reported with the sent parameters.
                    if (json.equals(API.RESULT_SERVER_ERROR)) {
                        TransactionDetailHolder.price = 0;
                        setPrice();
                        final String functionName = "api/system/GetServicePrice";
                        final String className = "ScheduleFragment";
                        new APIErrorReportTask(getActivity(), params).execute(functionName, className);
                    }
                }
            }

        }

    }


    /**
     * Copies the on-screen schedule into the shared holder and always returns true.
     */
    @Override
    public boolean saveData() {
        TransactionDetailHolder.year = year;
        TransactionDetailHolder.month = month;
        TransactionDetailHolder.day = day;
        TransactionDetailHolder.startHour = startHour;
        TransactionDetailHolder.startMinute = startMinute;
        TransactionDetailHolder.endHour = endHour;
        TransactionDetailHolder.endMinute = endMinute;
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbWorkAllDay:
                // All-day fixes the window to office hours 8:00–17:00 and disables both time
                // circles, so the times cannot be changed.
                if (((CheckBox) v).isChecked()) {
                    startHour = OFFICE_START_HOUR;
                    startMinute = 0;
                    endHour = OFFICE_END_HOUR;
                    endMinute = 0;
                    // Called after the hours are set, because setDateForWorkAllDay compares the
                    // chosen date at startHour:startMinute with now.
                    setDateForWorkAllDay();
                    setStartTimeText(startHour, startMinute);
                    setEndTimeText(endHour, endMinute);
                    liStartTime.setEnabled(false);
                    liEndTime.setEnabled(false);
                } else {
                    // Unchecking resets the date to tomorrow and the start to OPEN_HOUR,
                    // re-enables the pickers and derives the end from the area.
                    generateNewSchedule();
                    setStartTimeText(startHour, startMinute);
                    liStartTime.setEnabled(true);
                    liEndTime.setEnabled(true);
                    calculateEndTime(startHour, startMinute);
                }
                // Both branches change the schedule, so the price is checked again.
                checkOrder();
                break;
        }
    }

}
