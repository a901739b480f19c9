/*
 * Callbacks that the main activity provides to its fragments; HistoryFragment casts its host to
 * this type and calls createNewOrder from its empty-list button.
 */
package vn.belvelin.android.viecnha.ui;

public interface MainActivityCallback {
    public void createNewOrder();
    public void backToLoginFragment();
    public void beginTransaction(String fragment, String address, String name, String email, String message,boolean isNotAddHistory, boolean isEmpty);
    public void setTotalPoint();
    public void setProfileData();
    public void onError();
    public void exit();
}
