package com.syvitia.sdk.offer;

import java.text.NumberFormat;

/**
 * Points are held as an int and formatted only for display.
 */
public class IGGOfferReward {
	private int pointsAwarded; 
	private String rewardName;
	
	/**
	 * Returns the formatted number of points awarded from the offer for the current locale.
	 * @return Formatted value
	 */
	public String getFormattedPointsAwarded() {
		// Uses the default locale, so 1500 becomes "1,500" in US English and "1.500" in German.
		return NumberFormat.getNumberInstance().format(this.pointsAwarded);
	}
	
	/**
	 * Generate a description string of the reward for the current locale.
	 * @return Reward description
	 */
	public String getRewardDisplay() {
		// If no name is set, the result reads like "1,500 null".
		return String.format("%s %s", this.getFormattedPointsAwarded(), this.getRewardName());
	}
	
	public int getPointsAwarded() {
		return pointsAwarded;
	}

	public void setPointsAwarded(int pointsAwarded) {
		this.pointsAwarded = pointsAwarded;
	}

	public String getRewardName() {
		return rewardName;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}
}
