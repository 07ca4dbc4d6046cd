/*
 * Hosts the app's main screen. On the first launch it records a first-start timestamp in the
 * shared preferences file that the calculator fragment reads to delay ads. It then sets up the
 * toolbar, a view pager filled by MainPagerAdapter, analytics, a rating-prompt library and, when a
 * resource flag allows it, a banner ad. The options menu attaches a share intent when it is built
 * and routes its items to analytics events, another app's store page or a privacy page in a
 * browser.
 */
package galnelia.calorieconsumptionsport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.stkent.amplify.feedback.AmazonAppStoreFeedbackCollector;
import com.github.stkent.amplify.feedback.DefaultEmailFeedbackCollector;
import com.github.stkent.amplify.feedback.GooglePlayStoreFeedbackCollector;
import com.github.stkent.amplify.tracking.Amplify;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import galnelia.calorieconsumptionsport.Adapter.MainPagerAdapter;

import org.joda.time.DateTime;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only when ads are enabled, hence the null check in onDestroy.
     */
    private AdView _adView;

    private SharedPreferences _sharedPreferences;

    private DrawerLayout _drawerLayout;
    private ActionBarDrawerToggle _drawerToggle;
    private NavigationView _navigationView;
    private ShareActionProvider _shareActionProvider;

    private ViewPager _viewPager;
    private MainPagerAdapter _mainPagerAdapter;

    private FirebaseAnalytics _firebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _sharedPreferences = getSharedPreferences("galnelia.calorieconsumptionsport", Context.MODE_PRIVATE);

        long firstStartDateTimestamp = _sharedPreferences.getLong(getString(R.string.settings_firststartdate), 0);

        // 0 means no timestamp has been stored yet. Once written it is never replaced, so it keeps
        // the time of the very first launch.
        if(firstStartDateTimestamp == 0) {
            DateTime firstStartDateTime = new DateTime(); // Erster Start dieser App

            firstStartDateTimestamp = firstStartDateTime.getMillis();

            SharedPreferences.Editor editor = _sharedPreferences.edit();
            // commit writes synchronously, so the fragment's read in the same session already sees
            // the value.
            editor.putLong(getString(R.string.settings_firststartdate), firstStartDateTimestamp).commit();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().getThemedContext();
        getSupportActionBar().setElevation(20);

        // Viewpager
        _viewPager = findViewById(R.id.viewpager_main);
        // The adapter receives the support fragment manager and this activity; which pages it
        // supplies is decided inside it.
        _mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        _viewPager.setAdapter(_mainPagerAdapter);

        // Firebase
        _firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Amplify initialisieren
        Amplify
                .initSharedInstance(this.getApplication(), "AMPLIFY_SHARED_PREFERENCES_NAME")
                .setPositiveFeedbackCollectors(new GooglePlayStoreFeedbackCollector(), new AmazonAppStoreFeedbackCollector())
                .setCriticalFeedbackCollectors(new DefaultEmailFeedbackCollector("feedback@mail.example"))
                .applyAllDefaultRules()
                .setInstallTimeCooldownDays(1)
                .setLastUpdateTimeCooldownDays(2);

        // Ads are switched by a boolean resource; when it is false, the banner view is never
        // looked up or loaded.
        if (getAdsEnabled()) {
            MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
            _adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            _adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner loaded in onCreate; _adView is null when ads were disabled.
        if (_adView != null) {
            _adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem shareItem = menu.findItem(R.id.action_share);
        // The provider comes from the inflated share menu item, so the share intent can only be
        // attached after inflation.
        _shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        SetShareIntent();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Only logs the event and consumes the click; the share itself goes through the intent
            // handed to the action provider.
            case R.id.action_share: {
                Bundle bundle = new Bundle();
                _firebaseAnalytics.logEvent("tellafriend", bundle);
                return true;
            }
            case R.id.action_fastcaloriecounter:
                // Opens the store listing of the named package through openAppRating, which also
                // logs its own analytics event.
                this.openAppRating(this,"galnelia.fastcaloriecounter");
                return true;
            case R.id.action_privacypolicy: {
                Bundle bundle = new Bundle();
                _firebaseAnalytics.logEvent("open_privacypolicy", bundle);
                Intent privacypolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy.html"));
                startActivity(privacypolicyIntent);
                return true;

            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The null check covers calls made while no share provider is attached, such as before the
     * menu exists.
     */
    public void SetShareIntent() {
        String shareText = this.getResources().getString(R.string.shareText);

        // Create an intent with the share text as our data.
        Intent shareTarget = new Intent(Intent.ACTION_SEND);
        shareTarget.setType("text/plain");
        shareTarget.putExtra(
                Intent.EXTRA_TEXT,
                shareText);

        // Tell the ShareActionProvider which to target.
        if (_shareActionProvider != null) {
            _shareActionProvider.setShareIntent(shareTarget);
        }
    }


    /**
     * Read from a boolean resource; the boxed result is unboxed where onCreate tests it.
     */
    public Boolean getAdsEnabled() {
        return getResources().getBoolean(R.bool.showAds);
    }

    /**
     * Looks among the activities that handle the market link for the Play Store's package. If it
     * finds one, the intent is pinned to that activity and opened as a new task. Otherwise the
     * same listing opens as a web page.
     */
    void openAppRating(Context context, String packageNameRate) {
        // Firebase Analytics
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent("appreco_fastcaloriecounter_clicked", bundle);

        Uri uri = Uri.parse("market://details?id=" + packageNameRate);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        boolean playStoreOpened = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(goToMarket, 0);
        // Stops at the first Play Store match, and any other handlers of the link are ignored.
        for (ResolveInfo resolveInfo : resolveInfos) {
            String activityPackageName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (activityPackageName.equals("com.android.vending")) {
                ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToMarket.setComponent(componentName);
                context.startActivity(goToMarket);
                playStoreOpened = true;
                break;
            }
        }
        // This fallback also covers devices with no handler at all for the market link.
        if (!playStoreOpened) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameRate)));
        }
    }
}
