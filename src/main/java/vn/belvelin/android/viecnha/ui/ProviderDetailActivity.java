/*
 * Shows one ServiceProvider, received as the Serializable extra "item", and offers dial, email and
 * website actions for it. The locale is applied before the layout is built. The labels are filled
 * in onResume, so they are set again each time the screen returns to the foreground.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.ServiceProvider;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

public class ProviderDetailActivity extends Activity {
    private ImageView imgBack;
    Button btnPhone;
    TextView lblProviderName;
    Button btnEmail;
    TextView lblWebsite;
    TextView lblAddress;
    ServiceProvider item;
    Intent intent;
    private TextView lblActionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the strings inflated into the layout
        // use the chosen locale.
        LocalizeManager.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_provider);
        intent = getIntent();
        // ProviderFragment puts the tapped grid item under this same "item" key.
        item = (ServiceProvider) intent.getSerializableExtra("item");

        btnPhone = (Button) findViewById(R.id.btnCall);
        lblProviderName = (TextView) findViewById(R.id.lblProviderName);
        btnEmail = (Button) findViewById(R.id.btnSendmail);
        lblWebsite = (TextView) findViewById(R.id.lblWebsite);
        lblAddress = (TextView) findViewById(R.id.lblAddresss);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
        lblActionBarTitle.setText(getString(R.string.title_detail));
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent i = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + item.getPhone()));
                // Without a dialer app startActivity throws, and a toast is shown in place of a
                // crash. The website intent has the same guard; the email intent has none.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    ToastManager.showToastMessage(ProviderDetailActivity.this,
                            getString(R.string.no_phone_dial));
                }
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // EXTRA_EMAIL takes an array of addresses, so the single provider address is
                // wrapped in a one-element array.
                String[] TO = {item.getEmail().toString()};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                startActivity(emailIntent);
            }
        });
        lblWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The stored website string is parsed as given, with no scheme added.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(item.getWebsite()));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    ToastManager.showToastMessage(ProviderDetailActivity.this,
                            getString(R.string.error_occured));
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The address, name and website text are set here rather than in onCreate, so they are
        // refreshed on every resume.
        lblAddress.setText(item.getAddress());
        lblProviderName.setText(item.getProviderName());
        lblWebsite.setText(item.getWebsite());

    }
}
