/*
 * One-method callback interface whose ok() takes no arguments and returns nothing.
 */
package vn.belvelin.android.viecnha.ui;

public interface DialogFragmentCallback {
    void ok();
}
