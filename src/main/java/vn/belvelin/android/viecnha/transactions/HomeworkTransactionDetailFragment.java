/*
 * Hosts one step of a transaction flow: it shows the chosen service name, lets the user set an
 * area value with a stepper, and attaches up to three photos from the camera or gallery as square
 * thumbnails. Most data is shared through static fields of TransactionDetailHolder: the three-slot
 * attachedImageUris array, square, attribute and the service flags. The slot array and the three
 * ImageView and FrameLayout slots are kept in step by index, with attachedImageCount marking the
 * next free slot. Long presses on the stepper buttons drive a Handler loop of RepeatUpdater
 * runnables, and saveData copies the chosen area and a display label into TransactionDetailHolder.
 */
package vn.belvelin.android.viecnha.transactions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.ui.ErrorDialogFragment;
import vn.belvelin.android.viecnha.ui.KeyboardManager;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.ToastManager;

/**
 * Besides click handling, it receives decoded bitmaps through setImageBitmap as a LoadImageTask
 * callback and answers saveData as a TransactionCallBack.
 */
public class HomeworkTransactionDetailFragment extends Fragment implements  View.OnClickListener, TransactionCallBack, LoadImageTask.LoadImageCallback{
    /**
     * Static, so it is shared by every instance and reassigned from the "Account" preferences
     * whenever a new root view is inflated.
     */
    public static SharedPreferences prefs;
    View rootView;

    LinearLayout btnCaptureImage, btnPickImage;
    TextView lblServiceNameDetail;
    EditText txtNote;

    /**
     * Counts filled slots and is also the index loadImage writes to next; clamps in
     * onActivityResult and loadImage keep it at most 3.
     */
    int attachedImageCount;

    ImageView imgClear1, imgClear2, imgClear3;
    FrameLayout layout_image_1, layout_image_2, layout_image_3;
    ImageView[] imageList;
    /**
     * Holds the MediaStore row created in captureImage, because the camera writes to that URI and
     * the capture result is read from this field, not from the returned Intent.
     */
    Uri imageUri;
    ProgressDialog progessDialog;

    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    boolean isHomeworkService;
    /**
     * Area value in steps of 10, starting at 60 on first inflation, with a floor of 10 and no
     * upper bound.
     */
    int square;
    Button btnSquareValue, btnSquareDecrease, btnSquareIncrease;
    boolean isTaskcompleted = false;

    /**
     * Reads the holder's static flag at call time, not the isHomeworkService field cached during
     * onCreateView.
     */
    public boolean isHomeworkService(){
        return TransactionDetailHolder.isHomeWorkService;
    }

    public void increaseSquare() {
        square += 10 ;
        btnSquareValue.setText(String.valueOf(square));
    }
    /**
     * With square at 10, one step gives 0, which is clamped back to 10, so the value never shows
     * below 10.
     */
    public void decreaseSquare() {
        square -= 10 ;

        if(square < 10)
        {
            square = 10;
        }
        btnSquareValue.setText(String.valueOf(square));
    }
    /**
     * Set by a long press and cleared on release; RepeatUpdater checks them on every run to decide
     * whether to keep stepping.
     */
    boolean isAutoIncrease=false,isAutoDecrease=false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * each RepeatUpdater runs on that thread.
     */
    private Handler repeatUpdateHandler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return the same view with its square value
        // and attached thumbnails unchanged instead of resetting them.
        if(rootView == null) {
            KeyboardManager.hideKeyboard(getActivity());
            rootView = inflater.inflate(R.layout.fragment_transaction_homework_detail, container, false);
            prefs = getActivity().getSharedPreferences("Account", 0);

            isHomeworkService = TransactionDetailHolder.isHomeWorkService;
            lblServiceNameDetail = (TextView)rootView.findViewById(R.id.lblServiceNameDetail);
            lblServiceNameDetail.setText(TransactionDetailHolder.serviceName);

            //Number Picker UI
            square = 60;
            // Short taps reach onClick for a single step, while long presses feed the repeating
            // updater set up below.
            btnSquareValue = (Button)rootView.findViewById(R.id.btnNPSquareValue);
            btnSquareDecrease = (Button)rootView.findViewById(R.id.btnNPSquareDecrease);
            btnSquareIncrease = (Button)rootView.findViewById(R.id.btnNPSquareIncrease);

            TextView total_square = (TextView)rootView.findViewById(R.id.lblTitleSquare);
            // Html.fromHtml lets markup in the string resource, such as a superscript unit, render
            // in the label.
            total_square.setText(Html.fromHtml(getResources().getString(R.string.square_m2)));

            btnSquareIncrease .setOnClickListener(this);
            btnSquareDecrease .setOnClickListener(this);
            // A long press starts the repeating updater. Returning true keeps the release from
            // also counting as a click; the touch listener applies the last step.
            btnSquareIncrease .setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    isAutoIncrease = true;
                    repeatUpdateHandler.post( new RepeatUpdater() );
                    return true;
                }
            });

            // Returning false leaves normal click and long-click detection working; clearing
            // isAutoIncrease here is what ends the RepeatUpdater chain, since its next run finds
            // no flag set and posts nothing more.
            btnSquareIncrease .setOnTouchListener( new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event){
                    if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                            && isAutoIncrease ){
                        increaseSquare();
                        isAutoIncrease = false;
                    }
                    return false;
                }
            });   // when the button is released



            // Mirrors the increase button: a long press starts the repeat loop and release applies
            // a final step and clears the flag.
            btnSquareDecrease.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isAutoDecrease = true;
                    repeatUpdateHandler.post( new RepeatUpdater() );
                    return true;
                }
            });
            btnSquareDecrease.setOnTouchListener( new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event){
                    if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                            && isAutoDecrease ){
                        decreaseSquare();
                        isAutoDecrease = false;
                    }
                    return false;
                }
            });   // when the button is released
            //Number Picker UI


            Button btnNext = (Button) rootView.findViewById(R.id.btnTransactionNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Next button delegates to the host activity's static callback, so the
                    // choice of the next step is made outside this fragment.
                    HomeworkTransactionActivity.transactionCallback.nextStep();
                }
            });

            btnCaptureImage = (LinearLayout) rootView.findViewById(R.id.btnCaptureImage);
            btnPickImage = (LinearLayout) rootView.findViewById(R.id.btnPickImage);

            btnCaptureImage.setOnClickListener(this);
            btnPickImage.setOnClickListener(this);

            // Slot i of this array matches attachedImageUris[i] and layout_image_(i+1); every add,
            // clear and reposition relies on that pairing.
            imageList = new ImageView[3];
            imageList[0] = (ImageView) rootView.findViewById(R.id.imgAttached1);
            imageList[1] = (ImageView) rootView.findViewById(R.id.imgAttached2);
            imageList[2] = (ImageView) rootView.findViewById(R.id.imgAttached3);

            imgClear1 = (ImageView) rootView.findViewById(R.id.imgClearImage1);
            imgClear2 = (ImageView) rootView.findViewById(R.id.imgClearImage2);
            imgClear3 = (ImageView) rootView.findViewById(R.id.imgClearImage3);


            layout_image_1 = (FrameLayout) rootView.findViewById(R.id.layout_image_1);
            layout_image_2 = (FrameLayout) rootView.findViewById(R.id.layout_image_2);
            layout_image_3 = (FrameLayout) rootView.findViewById(R.id.layout_image_3);

            imgClear1.setOnClickListener(this);
            imgClear2.setOnClickListener(this);
            imgClear3.setOnClickListener(this);

            attachedImageCount = 0;
            // Only the photo section is hidden; its views are still bound and their listeners stay
            // set.
            if (!TransactionDetailHolder.photoEnabled) {
                (rootView.findViewById(R.id.layout_photo)).setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * Shows a cancelable ErrorDialogFragment under the fixed tag "NO CONNECTION".
     */
    public void showNoConnectionDialog(String message){
        ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstaint(message);
        errorDialog.setCancelable(true);
        errorDialog.show(getActivity().getSupportFragmentManager(), "NO CONNECTION");
    }


    @Override
    public void onClick(View v) {
        // Next and the long-press handling have their own listeners; this switch covers the
        // stepper taps, the two photo buttons and the three clear icons.
        switch (v.getId()) {
            case R.id.btnNPSquareDecrease:
                decreaseSquare();
                break;
            case R.id.btnNPSquareIncrease:
                increaseSquare();
                break;
            case R.id.btnCaptureImage:
                captureImage();
                break;
            case R.id.btnPickImage:
                pickImage();
                break;
            // Clearing a slot hides its frame and recycles its bitmap, then drops the slot's URI,
            // lowers the count and lets repositionImage close the gap.
            case R.id.imgClearImage1:
                if (imageList[0].getDrawable() != null){
                    layout_image_1.setVisibility(View.INVISIBLE);
                    Drawable curDrawable = imageList[0].getDrawable();
                    if (curDrawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable)curDrawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        bitmap.recycle();
                    }
                }

                // The count is lowered even when the slot showed no drawable.
                attachedImageCount--;
                TransactionDetailHolder.attachedImageUris[0] = null;
                repositionImage(0);
                break;
            case R.id.imgClearImage2:
                if (imageList[1].getDrawable() != null){
                    layout_image_2.setVisibility(View.INVISIBLE);
                    Drawable curDrawable = imageList[1].getDrawable();
                    if (curDrawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable)curDrawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        bitmap.recycle();
                    }
                }

                attachedImageCount--;
                TransactionDetailHolder.attachedImageUris[1] = null;
                repositionImage(1);
                break;
            case R.id.imgClearImage3:
                if (imageList[2].getDrawable() != null){
                    layout_image_3.setVisibility(View.INVISIBLE);
                    Drawable curDrawable = imageList[2].getDrawable();
                    if (curDrawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable)curDrawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        bitmap.recycle();
                    }
                }

                attachedImageCount--;
                TransactionDetailHolder.attachedImageUris[2] = null;
                repositionImage(2);
                break;

            default:
                break;
        }
    }

    public void repositionImage(int positon){
        //Ex: imageList = [Img1,Img2,Img3] , delete Img2 => reposition = [Img1,Img3]

        //Update image list
        for (int i = positon; i < 2; i++){
            // Trace of clearing slot 1 from [A, B, C]: B is nulled first, then i=1 copies C into
            // slot 1 and nulls slot 2, giving [A, C, null]; the bound of 2 keeps i+1 inside the
            // three-element array.
            TransactionDetailHolder.attachedImageUris[i] = TransactionDetailHolder.attachedImageUris[i+1];
            TransactionDetailHolder.attachedImageUris[i+1] = null;
        }

        //Remove all image
        for (int i = 0; i < 3; i++) {
            if (imageList[i].getDrawable() != null){
                if (i==0) layout_image_1.setVisibility(View.INVISIBLE);
                else if (i == 1) layout_image_2.setVisibility(View.INVISIBLE);
                else layout_image_3.setVisibility(View.INVISIBLE);

                Drawable curDrawable = imageList[i].getDrawable();
                if (curDrawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)curDrawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    bitmap.recycle();
                }
                // Clearing the drawable keeps the recycled bitmap from being drawn again and makes
                // later getDrawable checks see the slot as empty.
                imageList[i].setImageDrawable(null);
            }

            //Load image and resize
            Uri imgUri = TransactionDetailHolder.attachedImageUris[i];
            // Slots without a URI stay hidden, because every visible slot was made invisible just
            // above.
            if (imgUri != null){
                reloadImage(imgUri, i);
            }
        }
    }

    public Uri getUriFromId (String id) {
        // Appends the given id as a path segment of the external images content URI.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    public void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen image comes back in onActivityResult under request code 2, read from
        // data.getData().
        startActivityForResult(photoPickerIntent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public void captureImage() {
        try {
            // Disabled until the result arrives so a second tap cannot start another capture;
            // onActivityResult or the catch block below enables it again.
            btnCaptureImage.setEnabled(false);
            String fileName = String.valueOf(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            // The insert creates a MediaStore row whose title is the current millisecond time, and
            // passing its URI as EXTRA_OUTPUT makes the camera save the full picture into that
            // row.
            imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            btnCaptureImage.setEnabled(true);
            ToastManager.showToastMessage(getActivity(), getString(R.string.no_camera_capture));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Capture results pass whatever their result code, so the capture button is enabled again
        // even after a cancel; gallery results pass only on RESULT_OK, and every other request
        // returns here.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
        } else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
        } else {
            return;
        }

        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // With all three slots full the count drops to 2, so the new image replaces
                    // the third slot; loadImage then raises the count back to 3.
                    if (attachedImageCount == 3) attachedImageCount = 2;
                    TransactionDetailHolder.attachedImageUris[attachedImageCount] = imageUri;
                    // loadImage draws into imageList[attachedImageCount], so it must run after the
                    // URI is stored at that same index and before the count changes.
                    loadImage(imageUri);
                }
                btnCaptureImage.setEnabled(true);

                break;
            case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A gallery result with no data URI is ignored and leaves the slots unchanged.
                    if (uri != null) {
                        if (attachedImageCount == 3) attachedImageCount = 2;
                        TransactionDetailHolder.attachedImageUris[attachedImageCount] = uri;
                        loadImage(uri);
                    }
                }
                break;

        }
    }
    /**
     * Unlike loadImage, this draws into an explicit slot and changes neither the frame's size nor
     * attachedImageCount.
     */
    public void reloadImage(Uri uri,int position){
        float widthDp = (float) 40;
        // Converts 40dp to pixels for this screen's density; at density 2.0 that is 80px, so a
        // 1080px-wide screen gives (1080 - 80) / 3 = 333px per square thumbnail.
        float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getActivity().getResources().getDisplayMetrics());
        int sliceW = (MainActivity.SCREEN_WITDH - (int) widthPx)/3;

        // skipMemoryCache makes Picasso skip its memory cache lookup and load from the URI each
        // time; resize with centerCrop fills the square without stretching the image.
        Picasso.with(getActivity())
                .load(uri)
                .skipMemoryCache()
                .resize(sliceW,sliceW)
                .centerCrop()
                .into(imageList[position]);
        if (position == 0) layout_image_1.setVisibility(View.VISIBLE);
        else if (position == 1) layout_image_2.setVisibility(View.VISIBLE);
        else layout_image_3.setVisibility(View.VISIBLE);
    }
    /**
     * Writes to the slot at attachedImageCount, sets that frame to a sliceW-by-sliceW square,
     * shows it, then advances the count; any count of 2 or more lands in the third slot.
     */
    public void loadImage(Uri uri) {
        float widthDp = (float) 40;
        float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getActivity().getResources().getDisplayMetrics());
        int sliceW = (MainActivity.SCREEN_WITDH - (int) widthPx)/3;

        Picasso.with(getActivity())
                .load(uri)
                .skipMemoryCache()
                .resize(sliceW,sliceW)
                .centerCrop()
                .into(imageList[attachedImageCount]);

        if (attachedImageCount == 0){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_image_1.getLayoutParams();
            lp.width = sliceW;
            lp.height = sliceW;
            layout_image_1.setLayoutParams(lp);
            layout_image_1.setVisibility(View.VISIBLE);
        } else if (attachedImageCount == 1){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_image_2.getLayoutParams();
            lp.width = sliceW;
            lp.height = sliceW;
            layout_image_2.setLayoutParams(lp);
            layout_image_2.setVisibility(View.VISIBLE);
        }   else{
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_image_3.getLayoutParams();
            lp.width = sliceW;
            lp.height = sliceW;
            layout_image_3.setLayoutParams(lp);
            layout_image_3.setVisibility(View.VISIBLE);
        }

        attachedImageCount++;
        // Keeps the count at most 3, the number of slots, after repeated adds into the last slot.
        if (attachedImageCount > 3) attachedImageCount = 3;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, Uri imageUri) {
        // The chosen slot is the first one whose URI is null or whose ImageView has no drawable.
        int availableImagePosition = 0;
        //Find a vacant space
        for (int i=0;i<3;i++){
            if (TransactionDetailHolder.attachedImageUris[i] == null) {availableImagePosition = i; break;}
            if ( imageList[i].getDrawable() == null) {availableImagePosition = i; break;}
        }

        TransactionDetailHolder.attachedImageUris[availableImagePosition] = imageUri;

        if (availableImagePosition == 0){
            imageList[0].setImageBitmap(bitmap);
            layout_image_1.setVisibility(View.VISIBLE);
            // The count is set to the slot index plus one, which treats every earlier slot as
            // filled.
            attachedImageCount = 1;
        } else if (availableImagePosition == 1){
            imageList[1].setImageBitmap(bitmap);
            layout_image_2.setVisibility(View.VISIBLE);
            attachedImageCount = 2;
        } else {
            imageList[2].setImageBitmap(bitmap);
            layout_image_3.setVisibility(View.VISIBLE);
            attachedImageCount = 3;
        }
    }

    @Override
    public boolean saveData() {
        String strSquare = getActivity().getResources().getString(R.string.total_square) + ": ";
        String _square = strSquare + square;
        _square += " " + Html.fromHtml(getResources().getString(R.string.m2));
        TransactionDetailHolder.square = square;
        TransactionDetailHolder.attribute = _square ;
        return true;
    }

    /**
     * Each run performs one step and posts a fresh instance 100 ms later while a flag is set, with
     * increase checked first; once the touch listener clears the flag, the next run posts nothing
     * and the loop stops.
     */
    class RepeatUpdater implements Runnable {
        public void run() {
            if( isAutoIncrease ){
                increaseSquare();
                repeatUpdateHandler.postDelayed(new RepeatUpdater(), 100 );
            } else if( isAutoDecrease ){
                decreaseSquare();
                repeatUpdateHandler.postDelayed(new RepeatUpdater(), 100 );
            }
        }
    }
}
