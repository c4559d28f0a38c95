/*
 * A mutable bean with seven fields: an int id, title and content text, a banner image URL, a
 * reward, and targetApp and targetURL. Fields are set one by one with no checks. Unset strings and
 * the reward read as null, and an unset id reads as 0. Neither equals nor hashCode is overridden,
 * so equality is identity.
 */
package com.syvitia.sdk.offer;

/**
 * An offer shown to the player, as loaded by IGGOfferFacade.loadShowcase.
 */
public class IGGShowcase {

	private int id;
	private String title;
	private String content;
	private String bannerImageURL;
	private IGGOfferReward reward;
	private String targetApp;
	private String targetURL;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBannerImageURL() {
		return bannerImageURL;
	}

	public void setBannerImageURL(String bannerImageURL) {
		this.bannerImageURL = bannerImageURL;
	}

	public IGGOfferReward getReward() {
		return reward;
	}

	public void setReward(IGGOfferReward reward) {
		this.reward = reward;
	}

	public String getTargetApp() {
		return targetApp;
	}

	public void setTargetApp(String targetApp) {
		this.targetApp = targetApp;
	}

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}
}
