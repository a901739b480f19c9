/*
 * A clickable text span whose click does nothing and whose text draws without an underline.
 */
package vn.belvelin.android.viecnha.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {
    @Override
    public void onClick(View tv) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
