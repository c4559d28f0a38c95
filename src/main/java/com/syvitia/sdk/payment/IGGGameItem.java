/*
 * Holds one purchasable game item parsed from a server JSON object. createFromJSON reads the
 * fields once, and synchronized getters then expose them. The nested Type and Flag classes give
 * instance constants for the numeric pc_type and pc_flag values.
 */
package com.syvitia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItem{

	private Integer id;
	private String title;
	private Integer point;
	private Integer freePoint;
	private int type;
	private int flag;
	private boolean selected;
	private double creditRate;
	private IGGGameItemPurchase purchase;

	/**
	 * Every key is read with the throwing getters, so a missing or mistyped field raises
	 * JSONException and no partial item is returned. pc_selected counts as selected only when it
	 * is the string "1". The same JSON object is also handed to IGGGameItemPurchase to build the
	 * purchase part.
	 */
	public static IGGGameItem createFromJSON(JSONObject JSON) throws JSONException{
		IGGGameItem obj = new IGGGameItem();
		obj.id = JSON.getInt("pc_id");
		obj.title = JSON.getString("pc_name");
		obj.point = JSON.getInt("pc_point");
		obj.freePoint = JSON.getInt("pc_free_point");
		obj.type = JSON.getInt("pc_type");
		obj.flag = JSON.getInt("pc_flag");
		obj.selected = JSON.getString("pc_selected").equals("1");
		obj.creditRate = JSON.getDouble("pc_credit_rate");
		obj.purchase = IGGGameItemPurchase.createFromJSON(JSON);
		return obj;
	}

	public synchronized Integer getId() {
		return this.id;
	}

	public synchronized String getTitle() {
		return this.title;
	}

	public synchronized Integer getPoint() {
		return this.point;
	}

	public synchronized Integer getFreePoint() {
		return freePoint;
	}

	public synchronized int getType() {
		return type;
	}

	public synchronized int getFlag() {
		return flag;
	}

	public synchronized boolean isSelected() {
		return selected;
	}

	public synchronized double getCreditRate() {
		return creditRate;
	}

	public synchronized IGGGameItemPurchase getPurchase() {
		return purchase;
	}

	public static class Type{
		public final int CASH;
		public final int COIN;

		public Type(){
			this.CASH = 1;
			this.COIN = 2;
		}
	}

	public static class Flag{
		public final int NORMAL;
		public final int DISCOUNTED;
		public final int HOT;
		public final int NEW;
		public final int MONTHLY_CARD;

		public Flag(){
			this.NORMAL = 1;
			this.DISCOUNTED = 2;
			this.HOT = 3;
			this.NEW = 4;
			this.MONTHLY_CARD = 7;
		}
	}
}
