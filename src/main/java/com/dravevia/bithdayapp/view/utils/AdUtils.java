package com.dravevia.bithdayapp.view.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class AdUtils {
    /**
     * Maps each banner slot to the name of its AdView id in the layout; the id is resolved by name
     * at run time, so renaming the layout id must be mirrored here.
     */
    private static final Map<AdBanners, String> BANNERS = new HashMap<AdBanners, String>() {{
        put(AdBanners.USER_LIST, "bottom_list_ad");
        put(AdBanners.USER_INFO, "bottom_info_ad");
        put(AdBanners.USER_EDIT, "bottom_edit_ad");
    }};

    public static void loadAd(Activity activity, AdBanners banner) {
        AdView adView = (AdView) activity.findViewById(getResourceId(activity, BANNERS.get(banner)));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private static int getResourceId(Context context, String element) {
        // Returns 0 when no id of that name exists in this package.
        return context.getResources().getIdentifier(element, "id", context.getPackageName());
    }

    public enum AdBanners {USER_LIST, USER_INFO, USER_EDIT}
}
