/*
 * Runs a multi-step booking wizard inside one activity: customer info, detail, description,
 * schedule and confirm, then a success screen. nextStep asks the current fragment to save its data
 * into the static TransactionDetailHolder, then swaps in the next fragment and pushes a back-stack
 * entry named with the tag of the step being left. onBackPressed pops that named entry and
 * restores the title and progress bar. Confirming runs InsertOrderTask, which posts the order and
 * then uploads up to three images under the returned order id. A 10-second timeout runnable, armed
 * by showProgressDialog and removed in onPostExecute, races the task to decide the outcome.
 */
package vn.belvelin.android.viecnha.transactions;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.ui.ConfirmDialogFragment;
import vn.belvelin.android.viecnha.ui.DialogFragmentCallback;
import vn.belvelin.android.viecnha.ui.KeyboardManager;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.ToastManager;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

/**
 * Gestisce la finestra per le prenotazioni Lavori Domestici Transaction Activity
 *
 */
public class HomeworkTransactionActivity extends ActionBarActivity implements
        TransactionConfirmFragment.TransactionConfirmListener, DialogFragmentCallback, FinishTransactionCallback {

    /**
     * Denominator of the progress bar width, computed as SCREEN_WITDH * progressCount /
     * TOTAL_PROGRESS; on a 1080-pixel screen at progressCount 3 the bar is 1080 * 3 / 5 = 648
     * pixels wide.
     */
    final int TOTAL_PROGRESS = 5;
    FragmentManager fm;
    public String ACTIONBAR_TITLE;
    /**
     * Static reference to the most recently created activity, assigned in onCreate.
     */
    public static TransactionConfirmFragment.TransactionConfirmListener transactionCallback;
    TextView lblActionBarTitle;
    /**
     * Step index used only for the progress bar width; the code sets it between 0 (customer info)
     * and 4 (confirm and success).
     */
    int progressCount;
    View progressBar;
    ImageView imgBack;
    SharedPreferences prefs;
    private ProgressDialog progessDialog;
    /**
     * Copied from TransactionDetailHolder in onCreate; InsertOrderTask uses it to choose how the
     * end time and attribute are filled.
     */
    public boolean isHomeworkService;
    LinearLayout layoutActionbarNext;

    // Tag dei fragment
    public String TAG_CURRENT_FRAG;
    /**
     * Each tag is used as a back-stack entry name for the step being left, so popping a tag
     * inclusively returns to that step's fragment.
     */
    public String TAG_DETAIL_FRAG = "detailFrag";
    public String TAG_DESCRIPTION_FRAG = "descriptionFrag";
    public String TAG_SCHEDULE_FRAG = "scheduleFrag";
    public String TAG_INFO_FRAG = "customerInfoFrag";
    public String TAG_CONFIRM_FRAG = "confirmFrag";
    public String TAG_SUCCESS_FRAG = "successFrag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so it is in place before
        // the layout is inflated.
        LocalizeManager.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        // Both this and transactionCallback are written on every creation, so after a
        // configuration change the static field points at the new instance.
        transactionCallback = this;

        // Assegnare l'iniziale progresso a zero
        progressCount = 0;

        // Inizializzare i dettagli
        isHomeworkService = TransactionDetailHolder.isHomeWorkService;


        // Costruire l'ActionBar
        initActionBar();

        // Recuperare le preferenze
        prefs = getSharedPreferences("Account", MODE_PRIVATE);

        // Recuperare l'id utente
        TransactionDetailHolder.customerId = prefs.getString("id", "");

        // Prendere il riferimento fragmentManager
        fm = getSupportFragmentManager();

        // Fare il fragment corrente come CustomerInfoFragment se creato per la prima volta
        if (savedInstanceState == null) {
            // Creare il Fragment
            ACTIONBAR_TITLE = getResources()
                    .getString(R.string.title_transaction_customer_info);
            // The first fragment is placed without addToBackStack, so no entry exists below it and
            // back from it goes to cancelTransaction.
            Fragment fragment = new CustomerInfoFragment();
            fm.beginTransaction().replace(R.id.transaction_content, fragment).commit();
            // On the first launch the title comes from resources; on recreation the fragment
            // manager restores the fragments itself and only the title text needs restoring.
            KeyboardManager.hideKeyboard(this);
        } else {
            // Reads the key written in onSaveInstanceState.
            ACTIONBAR_TITLE = savedInstanceState.getString("title");
        }


        // lblActionBarTitle is looked up in initActionBar, so initActionBar must run before this
        // line or it would be null.
        lblActionBarTitle.setText(ACTIONBAR_TITLE);


    }

    /**
     * 初始化ActionBar
     */
    public void initActionBar() {
        // The platform action bar is hidden; the title, progress bar and back arrow come from the
        // activity layout.
        getSupportActionBar().hide();
        lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
        progressBar = findViewById(R.id.layoutTransactionProgressBar);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow and the hardware back key share the same step logic in
                // onBackPressed.
                onBackPressed();
            }
        });

    }

    /**
     * Written on the background thread once the server returns an id; read on the main thread by
     * the timeout runnable and by onPostExecute.
     */
    private String orderID;

    /**
     * Becomes true as soon as the order insert succeeds, before the image uploads finish, so the
     * timeout can still treat the order as placed.
     */
    private boolean insertOrderSuccess;

    /**
     预订服务
     */
    public void insertOrder() {
        // An order is sent only with a connection and a non-empty stored user id; with an empty id
        // nothing happens and no message is shown.
        if (ConnectionChecker.isInternetConnected(this)) {
            if (!prefs.getString("id", "").equals("")) {
                // The task is stored before showProgressDialog posts the timeout, so the runnable
                // always finds this task to cancel.
                task = new InsertOrderTask();
                showProgressDialog();
                task.execute();

            }
        } else {
            ToastManager.showToastMessage(this, getString(R.string.no_connection));
        }
    }

    /**
     * Shared between insertOrder, which creates it, and the timeout runnable, which cancels it.
     */
    private AsyncTask<Void, Void, Boolean> task;

    // Creo un Handler con una callback per controllare quanto dura con la Task
    // insertOrder
    private Handler handler = new Handler();
    /**
     * Fires 10 seconds after showProgressDialog unless onPostExecute removes it first. After
     * cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so from here this
     * runnable alone decides what the user sees.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Cancella il task
            task.cancel(true);

            if (task instanceof InsertOrderTask) {
                // If the order was inserted but images were still uploading at timeout, the
                // booking counts as a success and the success screen is shown.
                if (insertOrderSuccess == true) {

                    // orderID holds the server's reply text; Integer.valueOf throws
                    // NumberFormatException if that text is not a whole number.
                    MainActivity.successOrderID = Integer
                            .valueOf(orderID);
                    Log.d("ViecNha","Homework - 74");

                    Fragment nextFragment = new TransactionSuccessFragment();


                    if (progessDialog != null && progessDialog.isShowing()) {
                        progessDialog.dismiss();
                    }

                    fm.beginTransaction()
                            .replace(R.id.transaction_content, nextFragment).commit();

                    KeyboardManager.hideKeyboard(HomeworkTransactionActivity.this);

                    ACTIONBAR_TITLE = getString(R.string.title_transaction_successful);
                    lblActionBarTitle.setText(ACTIONBAR_TITLE);
                    // The success screen keeps the bar at 4/5, the same width as the confirm step.
                    progressCount = 4;
                    progressBar.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.SCREEN_WITDH * progressCount / TOTAL_PROGRESS, 2));
                } else {
                    // progessDialog is not null here because showProgressDialog created it before
                    // posting this runnable.
                    progessDialog.dismiss();
                    ToastManager.showToastMessage(HomeworkTransactionActivity.this, getString(R.string.slow_connection));
                }
            } else {
                progessDialog.dismiss();
                ToastManager.showToastMessage(HomeworkTransactionActivity.this, getString(R.string.slow_connection));
            }
        }
    };

    /**
     * The fields hold the request values so that onPostExecute can read json, apiPath and
     * parameters when it reports a server error.
     */
    public class InsertOrderTask extends AsyncTask<Void, Void, Boolean> {
        String customerID;
        String customerName;
        String serviceID;
        String startDate;
        String endDate;
        String price;
        String attribute;
        String duration;
        String address;
        String phone;
        String description;
        String imageUrl;
        String accessKey;
        int cityID;
        int districtID;
        String json;
        boolean networkError = false;
        String apiPath;
        HashMap<String, String> parameters;
        String serviceDate;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Log.d("ViecNha","HomeworTransaction - 187");

                // Reset at the start so a retry after a failed attempt cannot reuse an earlier
                // success flag.
                insertOrderSuccess = false;
                // Preparare i dati per la richiesta bianca in formato HashMap
                customerID = prefs.getString("id", "");

                // Free-text values (name, attribute, address, description) are Base64 encoded;
                // ids, dates, price and phone are sent as plain text.
                customerName = Base64Utils.encodeStringToBase64(TransactionDetailHolder.customerName);
                serviceID = TransactionDetailHolder.serviceId;

                startDate = getDateTime(TransactionDetailHolder.startHour, TransactionDetailHolder.startMinute);

                // A homework booking sends its own end time and the square area as the attribute;
                // any other service uses the start time as the end time and the holder's attribute
                // text.
                if (isHomeworkService) {
                    Log.d("ViecNha","HomeworTransaction - 194");

                    endDate = getDateTime(TransactionDetailHolder.endHour, TransactionDetailHolder.endMinute);
                    attribute = Base64Utils.encodeStringToBase64(String.valueOf(TransactionDetailHolder.square));
                    Log.d("ViecNha","HomeworTransaction - 196");

                } else {
                    Log.d("ViecNha","HomeworTransaction - 199");

                    endDate = startDate;
                    attribute = Base64Utils.encodeStringToBase64(TransactionDetailHolder.attribute);
                    Log.d("ViecNha","HomeworTransaction - 202");

                }

                if (TransactionDetailHolder.isFree == false) {
                    Log.d("ViecNha","HomeworTransaction - 206");

                    // The cast truncates the fraction, so a price of 150000.75 is sent as
                    // "150000".
                    price = String.valueOf((int) TransactionDetailHolder.price);
                    Log.d("ViecNha","HomeworTransaction - 208");

                } else {
                    Log.d("ViecNha","HomeworTransaction - 210");

                    // Riconosce il prdotto gratuito
                    price = String.valueOf(-1);
                    Log.d("ViecNha","HomeworTransaction - 212");

                }
                Log.d("ViecNha","HomeworTransaction - 214");

                duration = "1";
                address = Base64Utils.encodeStringToBase64(TransactionDetailHolder.address);
                phone = TransactionDetailHolder.phone;
                description = Base64Utils.encodeStringToBase64(TransactionDetailHolder.description);
                imageUrl = "";
                accessKey = prefs.getString("accessKey", "");
                cityID = TransactionDetailHolder.cityId;
                districtID = TransactionDetailHolder.districtId;

                // Preparare i dati per la richiesta bianca in formato HashMap
                parameters = new HashMap<String, String>();
                parameters.put("CustomerId", customerID);
                parameters.put("ServiceId", serviceID);
                parameters.put("StartDate", startDate);
                parameters.put("EndDate", endDate);
                parameters.put("Price", price);
                parameters.put("CouponPrice", String.valueOf(TransactionDetailHolder.couponPrice));
                parameters.put("Attribute", attribute);
                parameters.put("Description", description);
                parameters.put("ImageUrl", "");
                parameters.put("accesskey", accessKey);
                parameters.put("FullName", customerName);
                parameters.put("Address", address);
                parameters.put("Phone", phone);
                parameters.put("CityID", String.valueOf(cityID));
                parameters.put("districtid",String.valueOf(districtID));
                parameters.put("buildingType",String.valueOf(TransactionDetailHolder.buildingType));
                parameters.put("buildingId",String.valueOf(TransactionDetailHolder.buildingId));
                apiPath = "api/Order/OrderInsertNew";
                // Any reply other than the two API error constants is taken as the new order id.
                json = API.insertOrder(apiPath, parameters, imageUrl);
                Log.d("ViecNha","HomeworTransaction - 245");

                if(!json.equals(API.RESULT_SERVER_ERROR) && !json.equals(API.RESULT_NO_AUTHENTICATION)){
                    Log.d("ViecNha","HomeworTransaction - 247");

                    orderID = json;
                    insertOrderSuccess = true;

                    // prepara dati chiamare per chiamare a separare il uploder delle immagini
                    parameters.clear();
                    parameters.put("MapID", orderID);

                    apiPath = "api/Order/ImgDataInsertNew";
                    Log.d("ViecNha","HomeworTransaction - 255");

                    // Three image slots are checked; empty slots are skipped, and each upload's
                    // exception is swallowed so one failed image does not stop the others or turn
                    // the order into a failure.
                    for (int i = 0; i < 3; i++) {
                        try{
                            Log.d("ViecNha","HomeworTransaction - 258");

                            Uri imageUri = TransactionDetailHolder.attachedImageUris[i];
                            if (imageUri != null) {
                                Log.d("ViecNha","HomeworTransaction - 261");

                                String base64Data = convertImageToBase64(imageUri);

                                // json is overwritten by each image reply, and that reply is not
                                // checked.
                                json = API.insertImage(apiPath, parameters, base64Data);
                                Log.d("ViecNha","HomeworTransaction - 264");

                            }
                        }catch (Exception e){

                        }
                    }

                    // The result is true once the order insert succeeded, whatever happened to the
                    // image uploads.
                    return true;
                }
            } catch (Exception e) {
                // networkError is set only if the connection is down when the failure is caught;
                // otherwise onPostExecute treats it as a server error.
                if (!ConnectionChecker.isInternetConnected(HomeworkTransactionActivity.this)) {
                    networkError = true;
                }
                return false;
            }
            // Reached when the server replied with one of the two error constants.
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("ViecNha","HomeworTransaction - 285");

            // Removing the pending timeout stops it from firing later and replacing the fragment a
            // second time.
            handler.removeCallbacks(runnable);
            progessDialog.dismiss();
            // insertOrderSuccess also counts as success when an exception happened after the order
            // id was received.
            if (result || insertOrderSuccess) {
                Log.d("ViecNha","HomeworTransaction - 289");

                MainActivity.successOrderID = Integer
                        .valueOf(orderID);
                Log.d("ViecNha","Homework - 306");

                // Create the transaction allestire il fragment
                Fragment nextFragment = new TransactionSuccessFragment();


                // The dialog was dismissed just above, so this check only matters if it was shown
                // again in between.
                if (progessDialog != null && progessDialog.isShowing()) {
                    progessDialog.dismiss();
                }

                fm.beginTransaction().replace(R.id.transaction_content, nextFragment).commit();

                KeyboardManager.hideKeyboard(HomeworkTransactionActivity.this);

                ACTIONBAR_TITLE = getString(R.string.title_transaction_successful);
                lblActionBarTitle.setText(ACTIONBAR_TITLE);
                // Same title and bar state as the timeout runnable's success branch, so both paths
                // leave the screen identical.
                progressCount = 4;
                progressBar.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.SCREEN_WITDH
                        * progressCount / TOTAL_PROGRESS, 2));
                Log.d("ViecNha","HomeworTransaction - 314");

            } else {
                // Logica server err
                if (networkError) {
                    Log.d("ViecNha","Homework - 326");
                    ToastManager.showToastMessage(HomeworkTransactionActivity.this, getString(R.string.slow_connection));

                } else if(API.RESULT_SERVER_ERROR.equals(json)) {
                    Log.d("ViecNha","HomeworTransaction - 322");
                    String functionName = apiPath;
                    String className = "HomeworkTransactionActivity";
                    new APIErrorReportTask(HomeworkTransactionActivity.this, parameters).execute(functionName,
                            className);
                    ToastManager.showToastMessage(HomeworkTransactionActivity.this, getString(R.string.server_error));
                    Log.d("ViecNha","HomeworTransaction - 328");
                }else{

                    Log.d("ViecNha","HomeworTransaction - 330");

                    ToastManager.showToastMessage(HomeworkTransactionActivity.this, getString(R.string.server_error));
                }
            }
        }

        /**
         * Decodes in two passes. The first pass reads only the size; the target width is 500 and
         * the height keeps the aspect ratio, so a 2000x1500 image gives ratio 1.333 and a target
         * of 500x375. The stream is opened again because the first decode consumed it. The result
         * is JPEG at quality 80, Base64 encoded, and an empty string if the uri is null or reading
         * fails.
         */
        public String convertImageToBase64(Uri uri) {
            InputStream inputStream = null;
            String encodedString = "";
            try {
                if (uri != null) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    inputStream = getContentResolver().openInputStream(uri);

                    // Ottenere il riferimento dell'immagine
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    int w = options.outWidth;
                    int h = options.outHeight;
                    float ratio = (float) w / h;

                    int requestW = 500;
                    int requestH = (int) (requestW / ratio);

                    options.inSampleSize = calculateInSampleSize(options, requestW, requestH);

                    // Converti l'immagine in Bitmap
                    options.inJustDecodeBounds = false;
                    inputStream = getContentResolver().openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();

                    // Comprimi l'immagine in array byte
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    byte[] imageBytes = baos.toByteArray();

                    // converti in base64
                    encodedString = Base64Utils.encodeByteToBase64(imageBytes);

                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {

            }
            return encodedString;
        }


        /**
         * Doubles the sample size while both halved dimensions, divided by it, stay above the
         * request. For 2000x1500 with a 500x375 request, the halves are 1000x750: at 1 both are
         * larger, so it becomes 2; at 2, 1000/2 = 500 is not above 500, so it stops. The decode is
         * then 1000x750. Images already within the request keep 1.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Ottenere dimensione grande della img raw
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                // Calcolare the largest inSampleSize value that is a power of 2 and keeps both
                // dimensions dei requisti
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        /**
         * Numbers are appended without zero padding, so month 3, day 7, hour 9 and minute 5 end
         * the string in "-3-7 9:5:00"; seconds are always "00".
         */
        public String getDateTime(int hour, int minute) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(TransactionDetailHolder.year)
                    .append("-")
                    .append(TransactionDetailHolder.month)
                    .append("-")
                    .append(TransactionDetailHolder.day)
                    .append(" ")
                    .append(hour)
                    .append(":")
                    .append(minute)
                    .append(":")
                    .append("00");

            return strBuilder.toString();
        }
    }

    /**
     * Mostra la finestra di dialogo
     */
    public void showProgressDialog() {
        // The dialog is reused across attempts and is not cancelable, so the user cannot dismiss
        // it while the order is posting. Each call posts the timeout again; removeCallbacks in
        // onPostExecute clears every pending post of that runnable.
        if (progessDialog == null) {
            progessDialog = new ProgressDialog(this);
        }
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));

        progessDialog.show();
        handler.postDelayed(runnable, 10000);
    }

    public void finishTransaction() {
        finish();
    }

    /**
     * Clears the whole back stack, resets the order id shown to MainActivity to 0 and closes the
     * activity.
     */
    public void cancelTransaction() {
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Set back to MainActivity
        MainActivity.successOrderID = 0;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Each branch names the step to return to: its title, its progress and the tag its entry
        // was pushed with. For example, from ScheduleFragment it pops "descriptionFrag"
        // inclusively, which removes the entry added when description was left and brings
        // HomeworkDescriptionFragment back, with the bar at 2/5.
        Fragment fragment = fm.findFragmentById(R.id.transaction_content);

        // Se il fragment corrente è CustomerInfoFragment, esiti
        if (fragment instanceof CustomerInfoFragment) {
            // The title, progress bar and pop at the end still run after this branch and after the
            // success branch, because finish does not return early.
            cancelTransaction();
        } else if (fragment instanceof HomeworkTransactionDetailFragment) {
            // Rimozo le immagini selezionate
            TransactionDetailHolder.attachedImageUris[2] =
                    TransactionDetailHolder.attachedImageUris[1] =
                            TransactionDetailHolder.attachedImageUris[0] = null;
            TAG_CURRENT_FRAG = TAG_INFO_FRAG;
            ACTIONBAR_TITLE = getString(R.string.title_transaction_customer_info);
            progressCount = 0;
        } else if (fragment instanceof HomeworkDescriptionFragment) {
            TAG_CURRENT_FRAG = TAG_DETAIL_FRAG;
            ACTIONBAR_TITLE = getString(R.string.title_transaction_detail);
            progressCount = 1;
        } else if (fragment instanceof ScheduleFragment) {
            TAG_CURRENT_FRAG = TAG_DESCRIPTION_FRAG;
            ACTIONBAR_TITLE = getString(R.string.title_transaction_option);
            progressCount = 2;
        } else if (fragment instanceof TransactionConfirmFragment) {
            Log.d("ViecNha","Homework - 429");

            TAG_CURRENT_FRAG = TAG_SCHEDULE_FRAG;
            ACTIONBAR_TITLE = getString(R.string.title_transaction_schedule);
            progressCount = 3;
        } else if (fragment instanceof TransactionSuccessFragment) {
            if (progessDialog != null && progessDialog.isShowing()) {
                progessDialog.dismiss();
            }
            Log.d("ViecNha","Homework - 436");

            MainActivity.successOrderID = 0;
            finish();
        }

        lblActionBarTitle.setText(ACTIONBAR_TITLE);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.SCREEN_WITDH
                * progressCount / TOTAL_PROGRESS, 2));

        fm.popBackStackImmediate(TAG_CURRENT_FRAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // Interfaccia TransactionConfirmListener
    @Override
    public void confirm() {
        // Called from the confirm fragment's listener; unlike nextStep at the confirm step, it
        // does not call saveData first.
        insertOrder();
    }

    @Override
    public void cancel() {
        // Comportamento di canceled
        cancelTransaction();
    }

    @Override
    public void nextStep() {
        // Repeated taps are ignored by DoubleClickChecker so one tap cannot advance two steps.
        // Each branch records the tag of the step being left, the next fragment, its title and its
        // progress.
        if(!DoubleClickChecker.isDoubleClick()) {
            Fragment nextFragment = null;

            // Ottieni il fragmen nella finestra
            Fragment currentFragment = fm.findFragmentById(R.id.transaction_content);

            // processare i diversi tipi di fragment
            if (currentFragment instanceof CustomerInfoFragment) {
                TAG_CURRENT_FRAG = TAG_INFO_FRAG;
                nextFragment = new HomeworkTransactionDetailFragment();
                ACTIONBAR_TITLE = getString(R.string.title_transaction_detail);
                progressCount = 1;

            } else if (currentFragment instanceof HomeworkTransactionDetailFragment) {
                TAG_CURRENT_FRAG = TAG_DETAIL_FRAG;
                nextFragment = new HomeworkDescriptionFragment();
                ACTIONBAR_TITLE = getString(R.string.title_transaction_option);
                progressCount = 2;
            } else if (currentFragment instanceof HomeworkDescriptionFragment) {
                TAG_CURRENT_FRAG = TAG_DESCRIPTION_FRAG;
                nextFragment = new ScheduleFragment();
                ACTIONBAR_TITLE = getString(R.string.title_transaction_schedule);
                progressCount = 3;
            } else if (currentFragment instanceof ScheduleFragment) {
                TAG_CURRENT_FRAG = TAG_SCHEDULE_FRAG;
                nextFragment = new TransactionConfirmFragment();
                ACTIONBAR_TITLE = getString(R.string.title_transaction_confirm);
                progressCount = 4;
            } else if (currentFragment instanceof TransactionConfirmFragment) {
                Log.d("ViecNha","Homework - 495");

                // Insert the ordine
                ((TransactionCallBack) currentFragment).saveData();
                insertOrder();
                return;
            } else if (currentFragment instanceof TransactionSuccessFragment) {
                Log.d("ViecNha","Homework - 499");

                if (progessDialog != null && progessDialog.isShowing()) {
                    progessDialog.dismiss();
                }

                finishTransaction();
                return;
            }

            // Solo per i primi quattro tipi di fragment
            // Controlla i dati
            boolean success = ((TransactionCallBack) currentFragment).saveData();
            if (success) {
                if (nextFragment instanceof TransactionSuccessFragment) {
                    if (progessDialog != null && progessDialog.isShowing()) {
                        progessDialog.dismiss();
                    }
                    Log.d("ViecNha","Homework - 508");

                }

                // The back-stack entry is named with the tag of the step being left, which is the
                // name onBackPressed pops to return to it.
                fm.beginTransaction().replace(R.id.transaction_content, nextFragment)
                        .addToBackStack(TAG_CURRENT_FRAG).commit();
                KeyboardManager.hideKeyboard(this);

                // Inizializzare a titolo progress bar
                lblActionBarTitle.setText(ACTIONBAR_TITLE);
                progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                        MainActivity.SCREEN_WITDH * progressCount / TOTAL_PROGRESS, 2));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the title that onCreate reads back under "title" when the activity is recreated.
        outState.putString("title", ACTIONBAR_TITLE);
    }

    // Implementare the dialogFragmentCallback (cancelDialog)
    // interface
    @Override
    public void showCancelDialog() {
        // ok() below, from the same callback interface, cancels the whole transaction.
        ConfirmDialogFragment errorDialog = ConfirmDialogFragment
                .newInstaint(getResources().getString(R.string.cancel_transaction_message));
        errorDialog.setCancelable(true);
        errorDialog.show(fm, "CONFIRMATION");
    }

    @Override
    public void ok() {
        cancelTransaction();
    }

    @Override
    public void backToHistory() {
        // Unlike cancelTransaction, this leaves MainActivity.successOrderID as it is, so an id set
        // after a successful order remains.
        finishTransaction();
    }

}
