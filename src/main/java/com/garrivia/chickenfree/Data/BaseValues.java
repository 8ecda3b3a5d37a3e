package com.garrivia.chickenfree.Data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.net.URLEncoder;

import analytics.Analytics;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;

/**
 * Settings, flags kept in preferences, the HTTP clients and the URL parameters every request
 * carries.
 */
public class BaseValues {

    /** The recipe server's API, for the requests of the app's own screens. */
    public static final String API_URL = "https://recipes.example/api.php";

    public static SharedPreferences prefs;
    public static Analytics analytics;

    public static boolean newTransition = true;
    public static boolean debugging = false;
    public static boolean premium = false;
    public static boolean premiumOptionAvailable = true;
    public static boolean logged_in, google_logged_in, fb_logged_in;
    public static boolean isPhone = true;
    public static boolean first_fork = true;
    public static boolean firstWearNotification = true;
    public static boolean refresh_favourites, mealPlanCreated;
    public static String selected_language = "en";
    public static String simcountry = "";
    public static String user = "";
    public static int favcount = 0;
    public static int trialLeftPrint = 3;
    public static String shoppingListTitle = "Shopping List";
    public static String sheduleMealTitle = "Schedule Meal";

    public DB_Sqlite_Operations db_sqlite_operations;
    public DB_Sqlite_Operations db_sqlite_operations_collections;
    public DB_Sqlite_Operations db_sqlite_operations_clearables;

    private static AsyncHttpClient asyncObj;
    /**
     * One per thread: a loopj client keeps one HttpContext for all its requests, so two load tasks
     * running at once on one client could read each other's connection.
     */
    private static final ThreadLocal<SyncHttpClient> syncObj = ThreadLocal.withInitial(() -> route(new SyncHttpClient()));

    public BaseValues(Activity activity, Analytics analytics, Object unused) {
        if (analytics != null) BaseValues.analytics = analytics;
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        selected_language = prefs.getString("lang", "en");
        simcountry = prefs.getString("simcountry", activity.getResources().getConfiguration().locale.getCountry());
        user = prefs.getString("user", "");
        logged_in = prefs.getBoolean("logged_in", false);
        google_logged_in = prefs.getBoolean("google_logged_in", false);
        fb_logged_in = prefs.getBoolean("fb_logged_in", false);
        first_fork = prefs.getBoolean("first_fork", true);
        firstWearNotification = prefs.getBoolean("firstWearNotification", true);
        favcount = prefs.getInt("favcount", 0);
        trialLeftPrint = prefs.getInt("trialLeftPrint", 3);
        isPhone = activity.getResources().getConfiguration().smallestScreenWidthDp < 600;
        db_sqlite_operations = new DB_Sqlite_Operations(activity);
        db_sqlite_operations_collections = db_sqlite_operations;
        db_sqlite_operations_clearables = db_sqlite_operations;
    }

    /** Sends every request to the host:port in the app.api property (read per request), when it is set. */
    private static <T extends AsyncHttpClient> T route(T client) {
        String api = System.getProperty("app.api");
        if (api != null && !api.isEmpty()) {
            ((AbstractHttpClient) client.getHttpClient()).setRoutePlanner((target, request, context) -> {
                String[] address = System.getProperty("app.api", api).split(":");
                return new HttpRoute(new HttpHost(address[0], Integer.parseInt(address[1]), "http"));
            });
        }
        return client;
    }

    public AsyncHttpClient get_asyncObj() {
        if (asyncObj == null) asyncObj = route(new AsyncHttpClient());
        return asyncObj;
    }

    public SyncHttpClient get_syncObj() {
        return syncObj.get();
    }

    public String getUrlParameters() {
        return "?lang=" + URLEncoder.encode(selected_language) + "&country=" + URLEncoder.encode(simcountry)
                + "&user=" + URLEncoder.encode(user);
    }

    public String append_UrlParameters() {
        return "&" + getUrlParameters().substring(1);
    }

    public static boolean isOnline(Context context, boolean showDialog) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void logAnalytics(String category, String action, String label, boolean screen) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        if (analytics != null) analytics.logEvent(screen ? "screen_" + category : category, bundle);
    }

    public static void setFirstFork(boolean value) {
        first_fork = value;
        prefs.edit().putBoolean("first_fork", value).apply();
    }

    public static void IncrFavCount() {
        favcount++;
        prefs.edit().putInt("favcount", favcount).apply();
    }

    public static void DecrementTrialsCountPrint() {
        if (trialLeftPrint > 0) trialLeftPrint--;
        prefs.edit().putInt("trialLeftPrint", trialLeftPrint).apply();
    }

    public void sendShoppingListData(Context context, String code, String ingredient, boolean added) {
        sendTracking(API_URL + "?shoppinglist=" + (added ? "add" : "remove") + "&code=" + URLEncoder.encode(code)
                + "&ingredient=" + URLEncoder.encode(ingredient) + append_UrlParameters());
    }

    public void sendMealPlannerData(String url) {
        sendTracking(url);
    }

    private void sendTracking(String url) {
        get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
