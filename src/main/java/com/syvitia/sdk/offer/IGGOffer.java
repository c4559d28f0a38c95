/*
 * A mutable bean that holds a reward plus sourceApp and sourceAppId strings. No field is checked
 * or defaulted, so each getter returns null until its setter is called.
 */
package com.syvitia.sdk.offer;

/**
 * A claimed offer, as returned by IGGOfferFacade.claimOffer.
 */
public class IGGOffer {

	private IGGOfferReward reward;
	private String sourceApp;
	private String sourceAppId;

	public IGGOfferReward getReward() {
		return reward;
	}

	public void setReward(IGGOfferReward reward) {
		this.reward = reward;
	}

	public String getSourceApp() {
		return sourceApp;
	}

	public void setSourceApp(String sourceApp) {
		this.sourceApp = sourceApp;
	}

	public String getSourceAppId() {
		return sourceAppId;
	}

	public void setSourceAppId(String sourceAppId) {
		this.sourceAppId = sourceAppId;
	}
}
