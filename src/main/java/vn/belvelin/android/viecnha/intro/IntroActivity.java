/*
 * Shows a paged intro with a circle indicator, and its skip label reads as the start label on page
 * index 3. Leaving through the label or the back key runs the same check on the
 * "firstTimeLaunchApp" flag in the "Account" preferences. On the first launch it writes false and
 * opens MainActivity. Either way the screen then closes through finish, which reports RESULT_OK.
 */
package vn.belvelin.android.viecnha.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

public class IntroActivity extends FragmentActivity {
    MyAdapter adapter;
    ViewPager viewPager = null;
    PageIndicator mIndicator;
    ImageView imgswitch;
    TextView lblSkip;
    /**
     * Index of the most recently selected page; it is only written in onPageSelected, so it stays
     * 0 until the user moves off the first page.
     */
    int positionmain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so it runs before any view or string
        // of this screen is loaded.
        LocalizeManager.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        lblSkip = (TextView) findViewById(R.id.lblSkip);
        lblSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                skip();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyAdapter(getSupportFragmentManager());
        // Binding Adapter with the viewPager
        viewPager.setAdapter(adapter);
        // The local variable shadows the field but refers to the same view, which is stored in the
        // field on the next line.
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        this.mIndicator = mIndicator;
        this.mIndicator.setViewPager(viewPager);

        // The listener is set on the indicator rather than on the pager, since after setViewPager
        // the indicator passes the pager's page events on to it.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                positionmain = position;
                // The last intro page turns the skip label into a start label
                if (position == 3) {
                    lblSkip.setText(getString(R.string.start));
                } else {
                    lblSkip.setText(getString(R.string.skip));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void skip() {
        SharedPreferences prefs = getSharedPreferences("Account", MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as a first launch.
        boolean isFirstTimeLaunch = prefs.getBoolean("firstTimeLaunchApp", true);
        if (isFirstTimeLaunch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTimeLaunchApp", false);
            // commit writes synchronously, so the flag is already stored as false when
            // MainActivity starts.
            editor.commit();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (positionmain == 3) {
        }
        // Runs on both branches, so on later visits the intro simply closes and returns to
        // whatever opened it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same flow as skip, so pressing back also counts as finishing the intro.
        SharedPreferences prefs = getSharedPreferences("Account", MODE_PRIVATE);
        boolean isFirstTimeLaunch = prefs.getBoolean("firstTimeLaunchApp", true);
        if (isFirstTimeLaunch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTimeLaunchApp", false);
            editor.commit();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void finish() {
        // skip and the back key both end here, so a caller that started this screen for a result
        // receives RESULT_OK from either path.
        setResult(RESULT_OK);
        super.finish();
    }
}
