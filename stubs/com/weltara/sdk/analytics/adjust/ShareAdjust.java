/*
 * Stand-in for the SDK's optional attribution module, which wraps an ad-attribution service that
 * no registry here serves. It holds no attribution until a test or the example sets one, as the
 * service's answer would; until then every field is "".
 * Test and example class path only, never the library's.
 */
package com.weltara.sdk.analytics.adjust;

import java.util.HashMap;

public class ShareAdjust {
    private static ShareAdjust mInstance = null;
    private final HashMap<String, String> mReportData = new HashMap<String, String>();

    public static ShareAdjust getInstance() {
        if (mInstance == null) {
            mInstance = new ShareAdjust();
        }
        return mInstance;
    }

    /** Sets the attribution, field by field: "network", "campaign", "adgroup", "creative". */
    public void setAttribution(String network, String campaign, String adGroup, String creative) {
        mReportData.put("network", network);
        mReportData.put("campaign", campaign);
        mReportData.put("adgroup", adGroup);
        mReportData.put("creative", creative);
    }

    public String GetReportData(String field) {
        String value = mReportData.get(field);
        return value == null ? "" : value;
    }
}
