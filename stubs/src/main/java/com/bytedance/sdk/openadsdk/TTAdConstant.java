// Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), which no registry serves: not the
// real SDK. It loads no ads over the network; what it hands back is built from what the caller passed.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
