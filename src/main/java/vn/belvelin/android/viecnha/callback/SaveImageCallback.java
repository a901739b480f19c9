/*
 * Reports an image save result: the bitmap on success, nothing on failure.
 */
package vn.belvelin.android.viecnha.callback;

import android.graphics.Bitmap;

public interface SaveImageCallback {
    public void onSaveSuccess(Bitmap bitmap);
    public void onSaveFailure();
}
