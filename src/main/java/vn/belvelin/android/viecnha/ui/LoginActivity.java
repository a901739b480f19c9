/*
 * Hosts the login screen. It applies the saved locale, places an AuthenticationFragment in the
 * main frame and swaps the support action bar for a custom back button and title. Back returns
 * RESULT_CANCELED; a successful login reported by the fragment returns RESULT_OK with a "LoginFb"
 * flag telling whether Facebook was used.
 */
package vn.belvelin.android.viecnha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.Customer;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

public class LoginActivity extends ActionBarActivity implements AuthenticationFragment.LoginStateListener {
    ImageView imgBack;
    TextView lblActionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView, so that the layout and
        // strings loaded afterwards use it.
        LocalizeManager.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar();

        Fragment fragment = new AuthenticationFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mainFrame, fragment);
        // Commits even if the activity's state has already been saved, without throwing.
        ft.commitAllowingStateLoss();
    }

    /**
     * Init action bar for login activity
     */
    @SuppressWarnings("deprecation")
    public void initActionBar() {
        // Hide existing action bar
        getSupportActionBar().hide();

        // Click back button
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardManager.hideKeyboard(LoginActivity.this);
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);
                finish();
            }
        });

        // Action bar title
        lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
        lblActionBarTitle.setText(getString(R.string.login).toUpperCase());
    }

    /**
     * Change login state. If login was success then set result for this activity to finish activity.
     */
    @Override
    public void changeLoginState(boolean isLogin, boolean isFacebookLogin, Customer customer) {
        // If you are login then set data back to the caller
        if (isLogin) {
            // Stores the logged-in customer in NotificationFragment's static field before
            // finishing. A failed login leaves this activity open.
            NotificationFragment.customer = customer;
            Intent i = new Intent();
            i.putExtra("LoginFb", isFacebookLogin);
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
