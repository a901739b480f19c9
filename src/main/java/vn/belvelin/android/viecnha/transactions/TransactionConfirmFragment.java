/*
 * Shows a read-only summary of a booking taken from the static fields of TransactionDetailHolder,
 * lets the user toggle a coupon, and passes confirm and cancel to the static transactionCallback
 * of the homework or repair activity, chosen by isHomeWorkService. onCreate marks a zero price as
 * empty, onCreateView builds and fills the view once, and setCouponPrice rewrites the price area
 * on each coupon tap. Before confirm() is called, saveData copies the coupon choice back into the
 * holder. The holder must already be initialised, since its image array is read when the fragment
 * is constructed. showProgressDialog adds a 20-second timeout that cancels a task unless
 * isTaskcompleted has been set by then.
 */
package vn.belvelin.android.viecnha.transactions;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.ui.ErrorDialogFragment;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.ToastManager;
import vn.belvelin.android.viecnha.utils.CalendarUtil;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.PriceUtils;

public class TransactionConfirmFragment extends Fragment implements LoadImageTask.LoadImageCallback, TransactionCallBack {

    TextView lblServiceName, lblDate, lblStartEndTime, lblAddress, lblDetail, lblNote, lblCustomerName, lblPhone;
    TextView lblPriceTitle, lblPrice, lblMessageForEmptyPrice;
    TextView labelCheckboxText;
    TextView lblSuccessMessage;
    ImageView imgCheckbox;
    ImageView[] imageList;
    Button btnConfirm, btnCancel;
    LinearLayout layoutPrice, layoutNote, layoutUseCoupon;

    StringBuilder sb;

    /**
     * These initialisers run when the fragment object is built, so attachedImageUris must already
     * exist (TransactionDetailHolder.init() has run) or construction throws.
     */
    Uri img1Uri = TransactionDetailHolder.attachedImageUris[0];
    Uri img2Uri = TransactionDetailHolder.attachedImageUris[1];
    Uri img3Uri = TransactionDetailHolder.attachedImageUris[2];

    /**
     * Created on the first showProgressDialog call and reused by later calls.
     */
    ProgressDialog progessDialog;
    /**
     * showProgressDialog resets this to false, and its timeout cancels the task only while it is
     * still false.
     */
    boolean isTaskcompleted = false;

    /**
     * Flipped by each tap on the coupon row and read by saveData when the user confirms.
     */
    private boolean isUseCoupon = false;
    View rootView;
    /**
     * Decided once in onCreate, so a later change to the holder's price does not bring the price
     * block back.
     */
    private boolean isEmptyPrice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sb = new StringBuilder();
        // Only an exact 0 counts as empty: the whole price layout is hidden, while isFree keeps
        // the layout and shows the free text instead.
        if (TransactionDetailHolder.price == 0) {
            isEmptyPrice = true;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a later call returns it unchanged without
        // reading the holder again, and the coupon state shown stays as the user left it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_transaction_confirm, container, false);
        } else {
            return rootView;
        }
        lblServiceName = (TextView) rootView.findViewById(R.id.lblServiceName);
        lblDate = (TextView) rootView.findViewById(R.id.lblTransactionDate);
        lblStartEndTime = (TextView) rootView.findViewById(R.id.lblTransactionStartEndTime);
        lblPriceTitle = (TextView) rootView.findViewById(R.id.lbl_price_title);
        lblPrice = (TextView) rootView.findViewById(R.id.lbl_price);
        layoutPrice = (LinearLayout) rootView.findViewById(R.id.layout_price);
        lblMessageForEmptyPrice = (TextView) rootView.findViewById(R.id.lbl_messagge_for_empty_price);
        lblAddress = (TextView) rootView.findViewById(R.id.lblTransactionAddress);
        lblDetail = (TextView) rootView.findViewById(R.id.lblTransactionDetail);
        layoutNote = (LinearLayout) rootView.findViewById(R.id.layout_transactionNote);
        lblNote = (TextView) rootView.findViewById(R.id.lblTransactionNote);
        lblCustomerName = (TextView) rootView.findViewById(R.id.lblTransactionCustomerName);
        lblPhone = (TextView) rootView.findViewById(R.id.lblTransactionPhone);
        btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);

        lblServiceName.setText(TransactionDetailHolder.serviceName);

        layoutUseCoupon = (LinearLayout) rootView.findViewById(R.id.layoutUseCoupon);
        labelCheckboxText = (TextView) rootView.findViewById(R.id.lblCheckboxText);
        imgCheckbox = (ImageView) rootView.findViewById(R.id.imgCheckbox);
        layoutUseCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap flips the flag, swaps the checkbox icon and recomputes the price text,
                // so the icon and the price always change together.
                isUseCoupon = !isUseCoupon;
                if (isUseCoupon) {
                    imgCheckbox.setImageResource(R.drawable.ic_checbox_checked);
                } else {
                    imgCheckbox.setImageResource(R.drawable.ic_checbox_unchecked);
                }
                setCouponPrice(isUseCoupon);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickChecker.isDoubleClick()) { // prevent click twice
                    // saveData must run first so that couponPrice is in the holder before the
                    // activity's confirm() reads it.
                    saveData();
                    // The two flows are told apart only by this flag, which also decides the time
                    // format and the callback used for cancel.
                    if (TransactionDetailHolder.isHomeWorkService) {
                        HomeworkTransactionActivity.transactionCallback.confirm();
                    } else {
                        RepairTransactionActivity.transactionCallback.confirm();
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TransactionDetailHolder.isHomeWorkService) {
                    HomeworkTransactionActivity.transactionCallback.showCancelDialog();
                } else {
                    RepairTransactionActivity.transactionCallback.showCancelDialog();
                }
            }
        });

        // Date
        String date = CalendarUtil.formatDate(TransactionDetailHolder.year, TransactionDetailHolder.month, TransactionDetailHolder.day);
        lblDate.setText(this.getResources().getString(R.string.schedule_startDate) + ": " + date);

        // Time
        sb.setLength(0);
        // Repair services show only the start time; homework services show "start-end", for
        // example "8:00 SA-11:30 SA".
        sb.append(convertTime(TransactionDetailHolder.startHour, TransactionDetailHolder.startMinute));
        if (TransactionDetailHolder.isHomeWorkService) {
            sb.append("-");
            sb.append(convertTime(TransactionDetailHolder.endHour, TransactionDetailHolder.endMinute));
        }
        lblStartEndTime.setText(this.getResources().getString(R.string.schedule_startTime) + ": " + sb.toString());

        // Address
        lblAddress.setText(TransactionDetailHolder.address + ", "
                + TransactionDetailHolder.districtName + ", "
                + TransactionDetailHolder.cityName);

        // Detail
        if (TransactionDetailHolder.attribute.isEmpty()) {
            // attribute must not be null, because isEmpty() is called on it; init() sets it to "".
            lblDetail.setVisibility(View.GONE);
        } else {
            lblDetail.setText(TransactionDetailHolder.attribute);
        }

        // Note
        lblNote.setText(TransactionDetailHolder.description);

        // Customer name
        lblCustomerName.setText(TransactionDetailHolder.customerName);

        // Phone
        lblPhone.setText(TransactionDetailHolder.phone);

        // Image list
        imageList = new ImageView[3];
        imageList[0] = (ImageView) rootView.findViewById(R.id.imgAttached1);
        imageList[1] = (ImageView) rootView.findViewById(R.id.imgAttached2);
        imageList[2] = (ImageView) rootView.findViewById(R.id.imgAttached3);
        //Load ảnh nếu có
        boolean hasImage = false;
        // A null slot is skipped, and one non-null URI in any of the three slots is enough to show
        // the image section.
        for (int i = 0; i < 3; i++) {
            Uri imgUri = TransactionDetailHolder.attachedImageUris[i];
            if (imgUri != null) {
                loadImage(imgUri, i);
                hasImage = true;
            }
        }
        if (hasImage) {
        rootView.findViewById(R.id.layout_attachedImage).setVisibility(View.VISIBLE);
    } else

    {
        rootView.findViewById(R.id.layout_attachedImage).setVisibility(View.GONE);
    }

    // Price
    if (this.isEmptyPrice)

    {
        layoutPrice.setVisibility(View.GONE);
    } else

    {
        sb.setLength(0);
        if (!TransactionDetailHolder.isFree) {
            lblPriceTitle.setText(getString(R.string.price));
            // A '.' grouping separator with pattern ###,### turns 1500000 into "1.500.000", and
            // the vnd string is appended after it.
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setGroupingSeparator('.');
            DecimalFormat df = new DecimalFormat("###,###.###", dfs);
            // The int cast drops any fraction before formatting, so 1500.75 prints as "1.500".
            String price = df.format((int) TransactionDetailHolder.price);
            sb.append(price);
            sb.append(this.getResources().getString(R.string.vnd));
        } else {
            sb.append(getString(R.string.free_price));
            // When isFree is set, the title is hidden and the free text replaces the amount.
            lblPriceTitle.setVisibility(View.GONE);
        }

        lblPrice.setText(sb.toString());
        // Sizes layoutPrice to a square one third of the screen width, whatever TextView is
        // passed.
        setCircleRadius(lblPrice);
    }

    // Mọi thứ đã load xong mới hiện l
    rootView.

    findViewById(R.id.layout_content)

    .setVisibility(View.VISIBLE);

    // A couponMax of zero or less hides the coupon row; otherwise its label is the coupon message
    // followed by couponMax formatted by PriceUtils.
    if (TransactionDetailHolder.couponMax <=

    0)

    {
        layoutUseCoupon.setVisibility(View.GONE);
    } else

    {
        layoutUseCoupon.setVisibility(View.VISIBLE);
        sb.setLength(0);
        sb.append(getString(R.string.use_coupon_message));
        sb.append(" ");
        sb.append(PriceUtils.formatPrice(getActivity(), TransactionDetailHolder.couponMax));
        labelCheckboxText.setText(sb.toString());
    }
    return rootView;

}

    /**
     * When on, shows "part1 couponMax part2" and, if a price exists, shows price minus couponMax
     * under the after-discount title, e.g. 200000 - 50000 = 150000. When off, it restores the
     * plain title and the full price and hides the message.
     */
    public void setCouponPrice(boolean isUseCoupon) {
        StringBuilder sb = new StringBuilder();
        //Set message
        if (isUseCoupon) {
            sb.append(getString(R.string.use_coupon_message_part1));
            sb.append(" ");
            sb.append(PriceUtils.formatPrice(getActivity(), TransactionDetailHolder.couponMax));
            sb.append(" ");
            sb.append(getString(R.string.use_coupon_message_part2));
            lblMessageForEmptyPrice.setText(sb.toString());
            //Set giá
            if (!isEmptyPrice) {
                lblPriceTitle.setText(getString(R.string.price_after_discount));

                double finalPrice = TransactionDetailHolder.price - TransactionDetailHolder.couponMax;

                lblPriceTitle.setVisibility(View.VISIBLE);
                lblPrice.setText(PriceUtils.formatPrice(getActivity(), finalPrice));
            }
            // The coupon message is shown even when the price block is hidden, so an empty-price
            // booking still sees what the coupon covers.
            lblMessageForEmptyPrice.setVisibility(View.VISIBLE);
        } else {
            lblPriceTitle.setText(getString(R.string.price));
            lblPrice.setText(PriceUtils.formatPrice(getActivity(), TransactionDetailHolder.price));
            lblMessageForEmptyPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a 12-hour time with a suffix chosen by hour >= 12: 13:05 gives "1:05 CH", 12:30 gives
     * "12:30 CH", 0:15 gives "0:15 SA"; minutes are padded to two digits, hours are not.
     */
    public String convertTime(int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        boolean isPMTime = false;
        if (hour >= 12) {
            isPMTime = true;
        }
        hour = hour > 12 ? hour - 12 : hour;
        sb.append(hour);
        sb.append(":");
        if (minute < 10) {
            sb.append("0" + minute);
        } else {
            sb.append(minute);
        }
        if (isPMTime) {
            sb.append(" CH");
        } else {
            sb.append(" SA");
        }
        return sb.toString();
    }

    /**
     * Required by LoadImageCallback; loadImage sends bitmaps straight to the ImageViews through
     * Picasso, so nothing arrives here.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap, Uri imageUri) {

    }

    /**
     * Thumbnail side = (screen width - 60dp in pixels) / 3. For example, a 1080px width at density
     * 3 gives (1080 - 180) / 3 = 300px, center-cropped, with the memory cache skipped.
     */
    public void loadImage(Uri uri, int position) {
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, getActivity().getResources().getDisplayMetrics());
        int size = (MainActivity.SCREEN_WITDH - (int) padding) / 3;
        Picasso.with(getActivity())
                .load(uri)
                .skipMemoryCache()
                .resize(size, size)
                .centerCrop()
                .into(imageList[position]);
        // The view and its parent container are both made visible, so the parent's layout may
        // start hidden.
        imageList[position].setVisibility(View.VISIBLE);
        ((View) imageList[position].getParent()).setVisibility(View.VISIBLE);
    }


    /**
     * Writes the whole couponMax as couponPrice when the box is ticked, and 0 otherwise, so the
     * holder never holds a partial coupon; it always returns true.
     */
    @Override
    public boolean saveData() {
        if (isUseCoupon) {
            //Khi dùng coupon thì áp dụng toàn bộ giá trị coupon
            TransactionDetailHolder.couponPrice = TransactionDetailHolder.couponMax;
        } else {
            TransactionDetailHolder.couponPrice = 0;
        }
        return true;
    }


    public void showNoConnectionDialog(String message) {
        // A cancelable error dialog added to the activity's fragment manager under the tag "NO
        // CONNECTION".
        ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstaint(message);
        errorDialog.setCancelable(true);
        errorDialog.show(getActivity().getSupportFragmentManager(), "NO CONNECTION");
    }


    public void showProgressDialog(final AsyncTask<Void, Void, Boolean> task) {
        isTaskcompleted = false;
        if (progessDialog == null) {
            progessDialog = new ProgressDialog(getActivity());
        }
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));
        progessDialog.show();
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Relies on the task's completion path setting isTaskcompleted to true. Otherwise
                // this cancels a task that has already finished. A fragment that has left its
                // activity has nothing left to update.
                if (!isTaskcompleted && isAdded()) {
                    task.cancel(true);
                    progessDialog.dismiss();
                    ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.slow_connection));
                }
            }
        }, 20000); // Delay in milliseconds
    }

    public void setCircleRadius(TextView tv) {
        ViewGroup.LayoutParams lp = layoutPrice.getLayoutParams();
        // For example, a width of 1080 gives a 360 x 360 price layout.
        int radius = MainActivity.SCREEN_WITDH * 1 / 3;
        lp.width = radius;
        lp.height = radius;
        layoutPrice.setLayoutParams(lp);
    }

    /**
     * The steps the host transaction flow can be asked to perform: advance, confirm, cancel, or
     * show the cancel prompt.
     */
    public interface TransactionConfirmListener {
        void nextStep();

        void confirm();

        void cancel();

        void showCancelDialog();
    }
}
