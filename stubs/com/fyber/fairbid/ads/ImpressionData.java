/*
 * Stand-in for com.fyber.fairbid.ads.ImpressionData (Fyber FairBid ad SDK): what the network
 * reports about a shown ad. The stand-in shows no ads, so it only carries what it is given.
 */
package com.fyber.fairbid.ads;

public class ImpressionData {

    private final String mDemandSource;

    public ImpressionData(String demandSource) {
        mDemandSource = demandSource;
    }

    /** The network that delivered the ad; null when none did. */
    public String getDemandSource() {
        return mDemandSource;
    }
}
