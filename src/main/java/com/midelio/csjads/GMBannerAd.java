/*
 * Shows a single 320x50 dp express banner from the ad SDK, pinned to the bottom centre of an
 * activity. loadAd only stores the activity. openAd reads the channel's bannerId from the
 * supplierconfig.json asset and requests one ad on the UI thread; on load it attaches listeners
 * and renders the ad, and a successful render places the view in a container built once over the
 * activity content. closeAd only hides that container, and it is also reached from load errors,
 * render failures, dismissals and dislike choices. loadAd must run before openAd or closeAd, since
 * both dereference the stored activity.
 */
package com.midelio.csjads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GMBannerAd {
    private Activity mActivity = null;
    /**
     * Built on the first successful render and reused for every later banner; closeAd hides it but
     * never removes it, so the overlay stays in the activity.
     */
    private ViewGroup mBannerContainer = null;
    /**
     * Created on the first openAd and reused for later requests.
     */
    private TTAdNative mTTAdNative = null;
    /**
     * The most recently loaded ad, kept so it can be destroyed when a newer one replaces it.
     */
    private TTNativeExpressAd mBannerAd = null;

    private int getScreenWidth() {
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private int getScreenHeight() {
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Converts dp to pixels with the context's density, truncating the fraction: at density 2.75,
     * 320 dp gives 880 px and 50 dp gives 137 px (137.5 truncated).
     */
    private int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue, context.getResources().getDisplayMetrics());
    }


    /**
     * Picking any dislike reason hides the banner through closeAd; cancelling or showing the
     * dialog changes nothing.
     */
    private TTAdDislike.DislikeInteractionCallback disLikeListener = new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onSelected(int position, String value, boolean enforce) {
            closeAd();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onShow() {

        }
    };

    // read channel info
    private String getChannelName() {
        // Reads supplier.tj.channel from the asset; an unreadable asset, bad JSON or a missing key
        // returns an empty string.
        StringBuilder output = new StringBuilder();

        try {
            InputStream is = mActivity.getAssets().open("supplierconfig.json");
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
            // getString yields a nested object as JSON text, so supplier may be either an object
            // or a JSON string and still reparse.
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

    // transfer channel name to taptap/hykb/mmy
    private String getKeyword() {
        String channelName = getChannelName();
        // Exact, case-sensitive matches only; any other channel, including an empty one, gives the
        // empty keyword.
        if (channelName.equals("GMTAP")) {
            return "taptap";
        } else if (channelName.equals("GMHYKB")) {
            return "hykb";
        } else if (channelName.equals("GMMMY")) {
            return "mmy";
        }

        return "";
    }

    // read banner id
    private String getBannerId() {
        // Rereads the asset on every call, and again inside getKeyword; returns
        // supplier.<keyword>.bannerId, or an empty string on any failure.
        StringBuilder output = new StringBuilder();
        try {
            InputStream is = mActivity.getAssets().open("supplierconfig.json");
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
        String id = "";
        if (result.length() == 0) {
            return id;
        }
        try {

            JSONObject jsonObject = new JSONObject(result);
            String supplier = jsonObject.getString("supplier");

            JSONObject supplierObject = new JSONObject(supplier);
            // An empty keyword makes this throw unless supplier has an entry under the empty key,
            // which leaves the id empty.
            String adIds = supplierObject.getString(getKeyword());


            jsonObject = new JSONObject(adIds);
            id = jsonObject.getString("bannerId");


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return id;
    }

    /**
     * Only records the activity; no ad is requested until openAd. A container already built stays
     * in the activity it was added to.
     */
    public void loadAd(Activity activity) {
        mActivity = activity;
    }

    public void openAd() {

        // Looked up on the caller's thread before anything is posted; an empty id ends the call
        // after logging the channel, with no request made.
        final String bannerId =  getBannerId();

        if(bannerId.length() == 0) {
            // log the misconfigured channel
            Log.d("gmlog","当前运行渠道 channel = " +  getChannelName());
            Log.d("gmlog",getChannelName()+"渠道中 banner Id 设置错误");
            return;
        }

       // The ad client is created and the request is issued on the UI thread.
       mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mTTAdNative == null) {
                    mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
                }
                AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
                adSlotBuilder.setCodeId(bannerId);
                adSlotBuilder.setSupportDeepLink(true);
                adSlotBuilder.setAdCount(1);
                // Setup the banner ad size (unit: dp)
                adSlotBuilder.setExpressViewAcceptedSize(320,50);
                AdSlot adSlot = adSlotBuilder.build();
                // Results come back through this listener. An error or an empty list hides the
                // current banner, while a loaded ad replaces the previous one and is rendered.
                mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.d("gmlog", "banner加载出错ErrorCode = " + code + "  ErrorMsg = " + message);
                        closeAd();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        if(list.size() <= 0) {
                            closeAd();
                        }
                        else
                        {
                            Log.d("gmlog", "banner加载完成");
                            // Only the first ad is used, matching the requested count of 1. The
                            // ad from an earlier openAd is released before it is replaced.
                            if(mBannerAd != null) {
                                mBannerAd.destroy();
                            }
                            mBannerAd = list.get(0);
                            // Listener setup and render are posted to the UI thread; render
                            // reports back through onRenderSuccess or onRenderFail on the listener
                            // set here.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                        @Override
                                        public void onAdDismiss() {
                                            closeAd();
                                        }

                                        @Override
                                        public void onAdClicked(View view, int type) {
                                            Log.d("gmlog", "csj Banner 点击");
                                        }

                                        @Override
                                        public void onAdShow(View view, int type) {
                                            Log.d("gmlog", "csj Banner 展示成功");
                                        }

                                        @Override
                                        public void onRenderFail(View view, String msg, int code) {
                                            closeAd();
                                        }

                                        @Override
                                        public void onRenderSuccess(final View view, float adWidth, float adHeight) {

                                            // Built only once: a white 320x50 dp FrameLayout,
                                            // centred horizontally at the bottom of a full-screen
                                            // RelativeLayout that is layered over the activity's
                                            // existing content.
                                            if(mBannerContainer == null) {
                                                int width = dip2px(mActivity,320);
                                                int height = dip2px(mActivity,50);

                                                mBannerContainer = new FrameLayout(mActivity);
                                                mBannerContainer.setBackgroundColor(Color.parseColor("#ffffff"));
                                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
                                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                                                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                                                lp.setMargins(0,0,0,0);

                                                RelativeLayout mainLayout = new RelativeLayout(mActivity);
                                                RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                                                mainLayout.addView(mBannerContainer,lp);
                                                // addContentView adds the overlay beside the current
                                                // content view rather than replacing it.
                                                mActivity.addContentView(mainLayout,mainLP);
                                            }

                                            // A rendered view replaces whatever the container held
                                            // before, and setting VISIBLE undoes an earlier
                                            // closeAd; a null view hides the banner instead.
                                            if(view!= null) {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mBannerContainer.setVisibility(View.VISIBLE);
                                                        mBannerContainer.removeAllViews();
                                                        mBannerContainer.addView(view);
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                closeAd();
                                            }

                                        }
                                    });
                                    mBannerAd.setDislikeCallback(mActivity,disLikeListener);
                                    // Sets the slide interval to 30 000 ms, that is 30 seconds.
                                    mBannerAd.setSlideIntervalTime(30*1000);
                                    mBannerAd.render();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Only hides the container with INVISIBLE, which keeps its space in the layout. The ad and its
     * view stay attached, and the next successful render makes it visible again. Before the first
     * render there is no container, so nothing happens.
     */
    public void closeAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mBannerContainer != null) {
                    mBannerContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


}
