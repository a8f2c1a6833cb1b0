/*
 * Looks up the running channel and its app id in the bundled supplierconfig.json asset. Both
 * lookups read the whole asset into one string, parse it, take the "supplier" entry and parse that
 * again. The channel comes from supplier.tj.channel. The id first maps the channel to a keyword
 * through getKeyword and then reads supplier.<keyword>.adId. Any read or parse failure is printed
 * and yields an empty string, and nothing is cached.
 */
package com.midelio.csjads;

import android.app.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    private String getChannelName() {
        StringBuilder output = new StringBuilder();

        try {
            InputStream is = getAssets().open("supplierconfig.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = output.toString();

         String channel = "";
        if (result.length() == 0) {
            return channel;
        }
        try {

            JSONObject jsonObject = new JSONObject(result);
            // getString returns a nested object as its JSON text, so reparsing works whether
            // supplier is stored as an object or as a JSON string.
            String supplier = jsonObject.getString("supplier");

            JSONObject supplierObject = new JSONObject(supplier);
            String tj = supplierObject.getString("tj");


            jsonObject = new JSONObject(tj);
            channel = jsonObject.getString("channel");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channel;
    }

    //获取渠道对应的关键字
    private String getKeyword() {
        String channelName = getChannelName();
        // Only these three exact, case-sensitive names map to a keyword; any other channel gives
        // the empty keyword.
        if (channelName.equals("GMTAP")) {
            return "taptap";
        } else if (channelName.equals("GMHYKB")) {
            return "hykb";
        } else if (channelName.equals("GMMMY")) {
            return "mmy";
        }

        return "";
    }

    private String getAppId() {
        StringBuilder output = new StringBuilder();
        try {
            InputStream is = getAssets().open("supplierconfig.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = output.toString();
        String adId = "";
        if (result.length() == 0) {
            return adId;
        }
        try {

            JSONObject jsonObject = new JSONObject(result);
            String supplier = jsonObject.getString("supplier");

            JSONObject supplierObject = new JSONObject(supplier);
            // getKeyword rereads the asset. An empty keyword throws here unless supplier has an
            // entry under the empty key, so adId stays empty.
            String adIds = supplierObject.getString(getKeyword());


            jsonObject = new JSONObject(adIds);
            adId = jsonObject.getString("adId");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adId;
    }
}
