package com.midelio.csjads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 开屏广告: started by GMcsjAds.openSplash with the channel's splashId in the extra "placeCode".
 * It shows the loaded splash as its content and finishes when the splash is skipped, its time is
 * over, or nothing can be loaded.
 */
public class GMSplashAd extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String placeCode = getIntent().getStringExtra("placeCode");
        if(placeCode == null || placeCode.length() == 0) {
            Log.d("gmlog", "开屏广告 Id 设置错误");
            finish();
            return;
        }

        AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
        adSlotBuilder.setCodeId(placeCode);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        adNative.loadSplashAd(adSlotBuilder.build(), loadListener);
    }

    // 开屏广告加载监听
    private TTAdNative.SplashAdListener loadListener = new TTAdNative.SplashAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.d("gmlog", "CSJ 开屏广告加载失败Error = " + message);
            finish();
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ad) {
            Log.d("gmlog", "CSJ 开屏广告加载成功");
            setContentView(ad.getSplashView());
            ad.setSplashInteractionListener(showListener);
        }
    };

    // 开屏广告显示监听
    private TTSplashAd.AdInteractionListener showListener = new TTSplashAd.AdInteractionListener() {
        @Override
        public void onAdSkip() {
            Log.d("gmlog", "CSJ 开屏广告 跳过");
            finish();
        }

        @Override
        public void onAdTimeOver() {
            Log.d("gmlog", "CSJ 开屏广告 倒计时结束");
            finish();
        }
    };
}
