/*
 * Runs the app's three-tab main screen. onCreate prepares the ads, the image loader and the
 * tab/pager wiring, then asks for storage write permission. Once that permission is granted,
 * either at once or through onRequestPermissionsResult, an InitTask fetches a remote init model in
 * the background into the static initData. handleInitResult then compares the app and package
 * versions with that model, and only when both checks pass does it fill the pager and load the
 * ads. initData also controls the back-button recommendation dialog and one menu item. A
 * download-complete receiver, registered in onResume and unregistered in onPause, refreshes the
 * library tab.
 */
package com.lanrafen.mus.you;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.google.gson.Gson;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrafen.mus.you.adapter.TabPagerAdapter;
import com.lanrafen.mus.you.util.AppConstants;
import com.lanrafen.mus.you.util.FileUtils;
import com.lanrafen.mus.you.util.HttpFetcher;
import com.lanrafen.mus.you.fragment.ChartFragment;
import com.lanrafen.mus.you.fragment.DownloadedFragment;
import com.lanrafen.mus.you.model.InitItemModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainActivity extends AppCompatActivity {
    /**
     * Static holder for the fetched init model. It stays null until loadInitData succeeds and is
     * set back to null if that method throws. The readers below either check it for null or run
     * inside a try block.
     */
    public static InitItemModel initData = null;
    /**
     * Set to this in onCreate. Toasts, dialogs and the search listener use it later, so it must be
     * assigned before any of them run.
     */
    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    protected ImageLoader imageLoader;
    private InterstitialAd interstitialAd;
    /**
     * The three tab fragments are created only in populatePager. libraryFragment stays null until
     * then, and the download receiver checks for that.
     */
    ChartFragment newFragment;
    ChartFragment topFragment;
    DownloadedFragment libraryFragment;
    /**
     * Created in onCreate but added to the layout only when loadBannerAd finds an ad unit id.
     * onResume and onDestroy call it in every case.
     */
    private AdView adView;

    /**
     * Looks up the finished download using the id carried in the broadcast and reports its status
     * with a toast. On success it also reloads the library tab, if the pager has been filled.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            DownloadManager.Query query = new DownloadManager.Query();
            // 다운로드 ID
            long refID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            query.setFilterById(refID);
            DownloadManager downloadManager =
                    (DownloadManager) context.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);

            // Only the first matching row is read. When nothing matches, no toast is shown, but
            // the cursor is still closed below.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnReason);

                // 성공한 경우
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(MainActivity.this.context, getResources().getString(R.string.msg17), Toast.LENGTH_SHORT).show();
                    // Null when init failed or has not finished, because populatePager has not
                    // run, so the refresh is skipped in that case.
                    if(libraryFragment != null){
                        libraryFragment.loadDownloads();
                    }
                }
                // 오류인경우
                else {
                    Toast.makeText(MainActivity.this.context, getResources().getString(R.string.msg18), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on every path, so the cursor is released even when no row was found.
            cursor.close();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_without_icon);

        // Must be assigned before any toast, dialog or listener below uses it.
        context = this;

        // Both ad objects are created here, but they get ad unit ids only later, in loadBannerAd
        // and loadInterstitialAd, after the init data has arrived.
        interstitialAd = new InterstitialAd(this);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);

        imageLoader = ImageLoader.getInstance();
        // Sets up the shared ImageLoader singleton with default settings before any image is
        // loaded.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        //set up ViewPager
        viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(AppConstants.OFFSCREEN_PAGE_LIMIT);

        //set up tabView
        tabLayout = findViewById(R.id.tablayout);
        // The tabs take their titles from whatever adapter populatePager sets later, so the tab
        // strip has no pages until init succeeds.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                // Jumps to the selected page without the scroll animation.
                viewPager.setCurrentItem(position,false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        //check storage permission
        requestStoragePermission();
    }

    /**
     *  请求SD卡权限
     */
    private void requestStoragePermission() {
        // Request code 0 must match the case in onRequestPermissionsResult. If permission is
        // denied there, InitTask never runs and the pager stays empty.
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission.WRITE_EXTERNAL_STORAGE},
                    0);
        } else {
            new InitTask().execute();
        }
    }

    private void populatePager(ViewPager pager){
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Chooses the chart URL by language. "ko" and "ja" have their own constants, and any other
        // value, including null, falls back to TOP_URL. Calling equals on the literal means a null
        // language cannot throw.
        String language = FileUtils.getLanguage(this);
        String topUrl = AppConstants.TOP_URL;
        if("ko".equals(language)){
            topUrl = AppConstants.TOP_URL_KO;
        } else if ("ja".equals(language)){
            topUrl = AppConstants.TOP_URL_JA;
        }

        //create top music fragment 
        topFragment = ChartFragment.newInstance(topUrl,null);
        //create new music fragment 
        newFragment = ChartFragment.newInstance(AppConstants.NEW_URL,null);
        //create download music fragment
        libraryFragment = new DownloadedFragment();

        // The order of these calls sets the tab order: top chart first, then new chart, then
        // library.
        adapter.addFragment(topFragment, getResources().getString(R.string.msg4));
        adapter.addFragment(newFragment, getResources().getString(R.string.msg5));
        adapter.addFragment(libraryFragment, getResources().getString(R.string.msg6));
        pager.setAdapter(adapter);
    }

    private void setupPager(){
        populatePager(viewPager);
    }

    /**
     *  Loads the init data.
     * @return true if the init data was loaded
     */
    private boolean loadInitData(){
        // Does network work, so it is called only from InitTask's background thread. Any exception
        // sets initData to null and returns false.
        boolean isSuccess = false;
        try{
            HttpFetcher checkFetcher = new HttpFetcher(AppConstants.INIT_CHECK_URL);
            String jsonInit = checkFetcher.fetch(null);
            // The check reply must be exactly "true", so a reply such as "true\n" counts as
            // failure. In that case initData is left as it was and false is returned.
            if("true".equals(jsonInit)){
                HttpFetcher dataFetcher = new HttpFetcher(AppConstants.INIT_DATA_URL);
                String json = dataFetcher.fetch(null);
                Gson gson = new Gson();
                initData = gson.fromJson(json, InitItemModel.class);
                isSuccess = true;
            }
        }catch(Exception ex){
            initData = null;
        }
        return isSuccess;
    }

    /**
     * Returns true only when the remote app version is at most the installed versionCode. For
     * example, remote 5 against installed 4 shows a dialog that cannot be cancelled, whose button
     * opens this app's store page, and the method returns false. An exception, such as a null
     * initData, returns false with no dialog.
     */
    private boolean checkAppVersion(){
        boolean isInstall = false;
        try{
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int appVersion =  info.versionCode;
            if(initData.getAppVersion() > appVersion){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(context.getString(R.string.msg9))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.msg7),
                                new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       openMarket(context.getPackageName());
                                   }
                    });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                isInstall = true;
            }
        }catch (Exception ex){}

        return isInstall;
    }

    /**
     * Works like checkAppVersion, except that the message and the target package both come from
     * initData. It returns true only when the model does not flag a new package version.
     */
    private boolean checkNewPackageVersion(){
        boolean isInstall = false;
        try{
            if(initData.isNewPakageVersion()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(initData.getNewPakageVersionMent())
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.msg7),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    openMarket(initData.getPakageUrl());
                                }
                            });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                isInstall = true;
            }
        }catch (Exception ex){}

        return isInstall;
    }

    /**
     * Opens the store page for the given package and then finishes this activity, so accepting an
     * update dialog closes the main screen.
     */
    private void openMarket(String pakageName){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(
                Uri.parse("market://details?id=" + pakageName));
        startActivity(intent);
        finish();
    }

    private void loadBannerAd(){
        // The banner is added only when init data exists and the banner id is not the empty
        // string. The interstitial request is made from inside this branch, so it depends on the
        // same condition.
        if(initData != null && !"".equals(initData.getBanAd())){
            adView.setAdUnitId(initData.getBanAd());
            LinearLayout layout = findViewById(R.id.adLayout);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);

            this.loadInterstitialAd();
        }
    }

    private void loadInterstitialAd(){
        // 设置插屏广告单元ID
        interstitialAd.setAdUnitId(initData.getInitAd());
        // 创建一般的广告请求
        AdRequest adRequest = new AdRequest.Builder().build();
        // 告诉插屏广告请求一般的广告
        interstitialAd.loadAd(adRequest);
        // The listener is attached after loadAd has been called. When the load succeeds, the
        // interstitial is shown straight away, over the main screen.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    private boolean isRecommendAppMissing() {
        // getLaunchIntentForPackage returns null when no launchable app with that package is
        // installed. Callers must make sure initData is not null first.
        return this.getPackageManager().getLaunchIntentForPackage(initData.getRecomendUrl()) == null;
    }

    @Override
    public void onBackPressed() {
        try{
            // When the model asks for a recommendation and that app is missing, back shows a
            // three-button dialog instead of closing. Positive opens the app's store page and
            // finishes; negative only finishes; neutral dismisses and stays. In every other case,
            // and on any exception, the activity finishes.
            if(initData != null && initData.isRecomend()
                    && this.isRecommendAppMissing()){
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
                dialog.setTitle(getResources().getString(R.string.msg19));
                dialog.setMessage(initData.getRecomendMent());
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getResources().getString(R.string.msg6), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dl, int which) {
                                dl.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(
                                        Uri.parse("market://details?id=" + initData.getRecomendUrl()));
                                startActivity(intent);
                                finish();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getResources().getString(R.string.msg22), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dl, int which) {
                                dl.dismiss();
                                finish();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        getResources().getString(R.string.msg8), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dl, int which) {
                                dl.dismiss();
                            }
                        });
                dialog.show();
            }else {
                this.finish();
            }
        }catch(Exception ex) {
            this.finish();
        }
    }

    private void handleInitResult(String result){
        if("ok".equals(result)){//init data success load
            // The && stops at the first failed check, so the package dialog can only appear after
            // the app-version check has passed. If either check fails, the pager and ads are never
            // set up and the dialog stays on screen.
            if(checkAppVersion() && this.checkNewPackageVersion()){
                setupPager();
                loadBannerAd();
            }
        } else {
            // When the fetch fails, this shows a message the user can dismiss, but it offers no
            // retry, so the tabs stay empty.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getString(R.string.msg7),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setMessage(getResources().getString(R.string.msg10));
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_home, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Each non-empty text change starts SearchActivity with the current text, so the first
        // character typed opens it. Changing the text to empty, for example by clearing the field,
        // shows a dialog instead.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if(!"".equals(newText)){
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("SEARCH_NAME",newText);
                    startActivity(intent);
                } else {
                    SimpleDialogFragment.createBuilder(context, getSupportFragmentManager()).setTitle(R.string.msg19)
                            .setMessage(R.string.msg20)
                            .setPositiveButtonText(R.string.msg7).show();
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy, even if it was never added to the
        // layout.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // 解除注册下载逻辑
        unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.action_share_app) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            intent = Intent.createChooser(sendIntent, "share");
            startActivity(intent);
            return true;
        }
        if(id == R.id.action_rate) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(
                    Uri.parse("market://details?id=" + this.getPackageName()));
            startActivity(intent);
            return true;
        }
        // When initData is null, this item is not handled here and falls through to the
        // superclass.
        if(id == R.id.action_music && initData != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(
                    Uri.parse("market://details?id=" + initData.getPlayerUrl()));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 0, from requestStoragePermission, is handled. A cancelled request
        // arrives with empty arrays, which counts as a denial, so init never starts.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new InitTask().execute();
                }
                return;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // 注册下载事件
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on every resume and unregistered on pause, so the download receiver is active
        // only while the screen is visible.
        registerReceiver(downloadReceiver, intentFilter);
        // Paired with the adView.destroy call in onDestroy. It runs whether or not the banner was
        // added to the layout.
        adView.resume();
    }

    /**
     * doInBackground runs loadInitData off the main thread and maps its result to "ok" or "fail".
     * onPostExecute runs on the main thread and passes that string to handleInitResult, which
     * builds dialogs and the pager. The class is an inner, non-static class so that it can call
     * the activity's own methods.
     */
    public class InitTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return loadInBackground(params);
        }

        protected String loadInBackground(Integer... params) {
            //init services
            boolean isSuc = loadInitData();
            return isSuc? "ok" : "fail";
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            handleInitResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
