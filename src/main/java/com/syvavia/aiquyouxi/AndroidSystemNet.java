/*
 * Provides the game-id query string and a minimal HTTP GET for the accelerator code. getPrarams
 * reads an integer from the app's manifest meta-data and formats it into the query. get reads the
 * response body on an AsyncTask worker thread and hands it to the callback from onPostExecute, so
 * the callback runs on the main thread.
 */
package com.syvavia.aiquyouxi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AndroidSystemNet {
    public static String getPrarams(Context context) {
        // gameId stays empty if the lookup throws; for example, when there is no meta-data bundle,
        // the result is "gameid=&type=an".
        String gameId = "";
        try {
            ApplicationInfo appInfo;
            try {
                /*获取apk中的metadata属性*/
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // Appending the int converts it to text, and a missing key gives getInt's default
                // of 0; for example, 123 produces "gameid=123&type=an".
                gameId = gameId + appInfo.metaData.getInt("VALNONOR_GAMEID");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format("gameid=%s&type=an", gameId);
    }

    public interface OnNetCallback {
        void onCallback(String netResult);
    }

    public static void get(String url, OnNetCallback callback) {
        // Created outside the task and captured by it, so whatever was read before a failure is
        // still returned.
        StringBuilder result = new StringBuilder();
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                BufferedReader in = null;
                InputStreamReader inputStreamReader = null;
                try {
                    URL geturl = new URL(url);

                    URLConnection connection = geturl.openConnection();
                    connection.connect();

                    inputStreamReader = new InputStreamReader(connection.getInputStream());

                    in = new BufferedReader(inputStreamReader);

                    String line;
                    // readLine strips line breaks, so multi-line bodies are joined with no
                    // separator.
                    while ((line = in.readLine()) != null) {
                        result.append(line);
                    }

                } catch (Exception e) {
                    // Errors are only logged, and the callback then receives an empty or partial
                    // body rather than an error signal.
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                            inputStreamReader.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    return result.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the main thread after doInBackground finishes.
                callback.onCallback(s);
            }
        }.execute();

    }
}
