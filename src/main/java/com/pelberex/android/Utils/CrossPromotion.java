/*
 * Chooses the launch screen's header layout based on connectivity, then fetches a JSON list of
 * other apps in the background and shows it as a tappable three-column grid. crossPromotion() sets
 * up the collapsing toolbar and app bar on the calling activity, then starts LoadCrossPromotionAd.
 * On a worker thread the task downloads the text, caches it in shared preferences and parses it.
 * onPostExecute then binds the result to FirstScreenCrossPromoAdapter on the main thread. The
 * shared context must be a LaunchActivity, since every view lookup and the connectivity check cast
 * it to one.
 */
package com.pelberex.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.pelberex.android.R;
import com.pelberex.android.adapter.FirstScreenCrossPromoAdapter;
import com.pelberex.android.beautyeditor.LaunchActivity;
import com.pelberex.android.beautylib.AppUtils;
import com.pelberex.android.beautylib.RecyclerItemClickListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossPromotion {
    /**
     * Serves as the activity for view lookups and as a plain Context for resources, preferences
     * and the package name; the inner task also reads it from its background thread.
     */
    private Context context;

    public CrossPromotion(Context context) {
        this.context = context;
    }

    /**
     * Must run after the activity's layout is set, because the toolbar, app bar and grid views are
     * looked up by id here and in the task.
     */
    public void crossPromotion() {

        final View tvToolbar = ((LaunchActivity) context).findViewById(R.id.toolbarView);
        final AppBarLayout appBarLayout = ((LaunchActivity) context).findViewById(R.id.appBarLayout);
        final CollapsingToolbarLayout collapsingToolbarLayout = ((LaunchActivity) context).findViewById(R.id.collapsingLayout);

        // Offline, the grid is hidden and the collapsing area is stretched to the full display
        // height, so the background fills the screen.
        if (!((LaunchActivity) context).isConnectedToInternet()) {
            ((LaunchActivity) context).findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.GONE);
            collapsingToolbarLayout.setBackgroundResource(R.drawable.background);

            ViewGroup.LayoutParams layoutParams = collapsingToolbarLayout.getLayoutParams();
            layoutParams.height = context.getResources().getDisplayMetrics().heightPixels;
            collapsingToolbarLayout.setLayoutParams(layoutParams);
            collapsingToolbarLayout.setTitleEnabled(false);
            tvToolbar.setVisibility(View.GONE);

            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // A drag callback that always returns false stops the user from collapsing the
            // stretched bar by dragging it.
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
            params.setBehavior(behavior);
        } else {
            // Loaded once per call and captured by the listener below, so the asset is not
            // reopened on every scroll callback.
            final Typeface typeface = Typeface.createFromAsset(context.getAssets(), AppUtils.FONT_STYLE);
            ((LaunchActivity) context).findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.VISIBLE);
            collapsingToolbarLayout.setBackgroundResource(R.drawable.half);
            collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER);
            tvToolbar.setVisibility(View.VISIBLE);

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = true;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // -1 marks "not yet read"; the total range is fetched on the first callback
                    // and reused afterwards.
                    if (scrollRange == -1)
                        scrollRange = appBarLayout.getTotalScrollRange();
                    // The offset is 0 when fully expanded and minus the total range when fully
                    // collapsed; for example, with a range of 300 an offset of -300 makes the sum
                    // 0, the collapsed case.
                    if (scrollRange + verticalOffset == 0) {
                        collapsingToolbarLayout.setTitle("Try our new Apps");
                        isShow = true;
                    } else if (isShow) {
                        collapsingToolbarLayout.setTitle("Try our new Apps");
                        isShow = false;
                    }

                    // Colours and typefaces are reapplied on every offset change, not just once.
                    collapsingToolbarLayout.setExpandedTitleColor(context.getResources().getColor(R.color.white));
                    collapsingToolbarLayout.setCollapsedTitleTextColor(context.getResources().getColor(R.color.white));
                    collapsingToolbarLayout.setCollapsedTitleTypeface(typeface);
                    collapsingToolbarLayout.setExpandedTitleTypeface(typeface);
                }
            });
        }
        // Runs in both branches, so a fetch is attempted even offline. A failed connection returns
        // null, and onPostExecute then leaves the grid untouched.
        new CrossPromotion.LoadCrossPromotionAd().execute();
    }

    /**
     * A non-static inner class, so it reads the outer context for network caching, parsing and
     * view binding.
     */
    public class LoadCrossPromotionAd extends AsyncTask<Void, Void, ArrayList<LaunchDataModel>> {
        RecyclerView recyclerView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<LaunchDataModel> doInBackground(Void... params) {
            return loadDataFromJson();
        }

        @Override
        protected void onPostExecute(final ArrayList<LaunchDataModel> data) {
            super.onPostExecute(data);

            // Null (a fetch or parse failure) and an empty list (for example, when only this app
            // was listed) both skip setting up the grid.
            if (data != null && data.size() > 0) {
                recyclerView = ((LaunchActivity) context).findViewById(R.id.recycler_view_crosspromtion);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(gridLayoutManager);

                try {
                    FirstScreenCrossPromoAdapter firstScreenCrossPromoAdapter = new FirstScreenCrossPromoAdapter(context, data);
                    recyclerView.setAdapter(firstScreenCrossPromoAdapter);
                    recyclerView.setLayoutManager(gridLayoutManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The click listener captures the same list the adapter displays, so a tapped
                // position indexes the app shown at that cell.
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Builds the store details address from the package name and hands it to
                        // the activity to open.
                        String app_pakage = data.get(position).getApp_pakage();
                        ((LaunchActivity) context).actionView("https://play.google.com/store/apps/details?id=" + app_pakage);
                    }
                }));
            }
        }

        /**
         * Returns the parsed list, or null on any failure, including timeouts, non-success
         * responses that make getInputStream throw, and parse errors.
         */
        private ArrayList<LaunchDataModel> loadDataFromJson() {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL("https://promo-host.example/mobilestores/cross_promo_photoapps/cross_promo_photo_apps.json");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Each of connecting and reading may take up to 10000 ms before an exception ends
                // the fetch with null.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setDoOutput(false);
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();

                String readerLine;
                while ((readerLine = bufferedReader.readLine()) != null) {
                    // readLine drops line terminators, so one "\n" is appended per line; JSON
                    // parsing ignores this whitespace.
                    builder.append(readerLine).append("\n");
                }

                String responseString = builder.toString();
                // The raw response is stored under "jsonstring" before parsing, so it is cached
                // even when parsing later fails. apply() writes to disk asynchronously.
                SharedPreferences prefs = context.getSharedPreferences("string", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("jsonstring", responseString);
                editor.apply();
                return fetchJsonData(responseString);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Also closes the response stream that the reader wraps.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        /**
         * Expects a root object with an "item_array" array of objects, each having string keys
         * "app_name", "app_package" and "icon_url". One missing key throws and discards the whole
         * list as null, rather than skipping that item.
         */
        private ArrayList<LaunchDataModel> fetchJsonData(String jsonResponseString) {
            ArrayList<LaunchDataModel> appList = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(jsonResponseString);
                JSONArray jsonItemsArray = root.getJSONArray("item_array");

                for (int i = 0; i < jsonItemsArray.length(); i++) {
                    LaunchDataModel launchDataModel = new LaunchDataModel();

                    launchDataModel.setApp_name(jsonItemsArray.getJSONObject(i).getString("app_name"));
                    launchDataModel.setApp_pakage(jsonItemsArray.getJSONObject(i).getString("app_package"));
                    launchDataModel.setIcon_url(jsonItemsArray.getJSONObject(i).getString("icon_url"));
                    // Skip this app itself
                    if (!jsonItemsArray.getJSONObject(i).getString("app_package").equals(context.getPackageName())) {
                        // Kept entries stay in the same order as the JSON array.
                        appList.add(launchDataModel);
                    }
                }
                return appList;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
