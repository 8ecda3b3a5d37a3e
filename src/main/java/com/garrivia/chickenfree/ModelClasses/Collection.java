/*
 * Serializable bean for one collection's display data: name, deep link, display type, added time
 * kept as a string, follower and recipe counts, image URL and a text-display flag. It also hands
 * out a random planner drawable from a fixed array.
 */
package com.garrivia.chickenfree.ModelClasses;

import com.garrivia.chineseRecipesNew.R;

import java.io.Serializable;
import java.util.Random;

public class Collection implements Serializable {
	private String name;
	private String deeplink;
	/**
	 * Defaults: display type "all", added time "0", both counts 0 and an empty image URL; name and
	 * deeplink start null until set.
	 */
	private String displayType="all";
	private String added_time="0";
	private int followingCount=0;

	public int getRecipeCount() {
		return recipeCount;
	}

	private int recipeCount=0;
	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	/**
	 * A fixed id keeps instances serialized with this class readable after compatible edits;
	 * without it the JVM derives one from the class shape.
	 */
	static final long serialVersionUID = 727566175075960653L;
	private String imgUrl = "";

	public String getAdded_time() {
		return added_time;
	}

	public void setAdded_time(String added_time) {
		this.added_time = added_time;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}

	public void setRecipeCount(int recipeCount) {
		this.recipeCount = recipeCount;
	}

	/**
	 * bbq_party appears twice, at index 0 and at the last index.
	 */
	private int[] imgResource = new int[]{
			R.drawable.planner_bbq_party,
			R.drawable.planner_bday_shadow,
			R.drawable.planner_morning,
			R.drawable.planner_dinner,
			R.drawable.planner_lunch,
			R.drawable.planner_bbq_party,
	};

	/**
	 * nextInt(length - 1) is nextInt(5) here, so the index is 0 to 4. A new Random is built on
	 * every call, so two calls on the same object can return different drawables.
	 */
	public int getImgResource() {
		Random rn=new Random();
		return imgResource[rn.nextInt(imgResource.length-1)];
	}

	public boolean isDisplayTextFalse() {
		return displayTextFalse;
	}

	public void setDisplayTextFalse(boolean displayTextFalse) {
		this.displayTextFalse = displayTextFalse;
	}

	private boolean displayTextFalse =false;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDeeplink() {
		return deeplink;
	}

	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
