package com.garrivia.chickenfree.ModelClasses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable model for one recipe, so it can travel in bundles under the key "recipe". The info
 * row's data is kept as JSON text, because JSONObject is not serializable; getInfoJson builds
 * the object on each call and returns null when none is set.
 */
public class Recipe implements Serializable {
	static final long serialVersionUID = 4127760382118512377L;

	private String recipeName, shortCode, short_code_original, imgUrl, thumb_url, duration, servings;
	private float rating;
	private ArrayList<String> ingredientsArrayList = new ArrayList<>();
	private ArrayList<String> directionsArrayList = new ArrayList<>();
	private String calValue, protValue, fatValue, carbValue;
	private String cocktailDescription, cocktailEquipment, cocktailOrigin, cocktailStrength, cocktailCooking_difficulty,
			cocktaildiet_type, cocktailbaking_methods, cocktailpot_size, cocktailcooking_temperature;
	private String infoJson;
	private String mPopInAdString;

	/**
	 * Reads the recipe object the server sends in grids and by short code. Missing string fields
	 * become "", missing lists stay empty and a missing or unreadable rating is 0.
	 */
	public static Recipe fromJson(JSONObject o) {
		Recipe r = new Recipe();
		r.recipeName = o.optString("name");
		r.shortCode = o.optString("code");
		r.short_code_original = r.shortCode;
		r.imgUrl = o.optString("img");
		r.thumb_url = o.optString("thumb");
		r.duration = o.optString("duration");
		r.servings = o.optString("servings");
		try {
			r.rating = Float.parseFloat(o.optString("rating", "0"));
		} catch (NumberFormatException e) {
			r.rating = 0;
		}
		r.ingredientsArrayList = toList(o.optJSONArray("ingredients"));
		r.directionsArrayList = toList(o.optJSONArray("directions"));
		r.calValue = o.optString("cal");
		r.protValue = o.optString("protein");
		r.fatValue = o.optString("fat");
		r.carbValue = o.optString("carbs");
		r.cocktailDescription = o.optString("description");
		r.cocktailEquipment = o.optString("equipment");
		r.cocktailOrigin = o.optString("origin");
		r.cocktailStrength = o.optString("strength");
		r.cocktailCooking_difficulty = o.optString("difficulty");
		r.cocktaildiet_type = o.optString("diet_type");
		r.cocktailbaking_methods = o.optString("baking_methods");
		r.cocktailpot_size = o.optString("pot_size");
		r.cocktailcooking_temperature = o.optString("cooking_temperature");
		return r;
	}

	private static ArrayList<String> toList(JSONArray array) {
		ArrayList<String> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	/**
	 * Takes the scaled ingredients as JSON array text and the new servings count. Returns false and
	 * changes nothing when the text is not a JSON array.
	 */
	public boolean setNewIngredientsServing(String ingredientsJson, int servings) {
		try {
			ArrayList<String> scaled = toList(new JSONArray(ingredientsJson));
			ingredientsArrayList.clear();
			ingredientsArrayList.addAll(scaled);
			this.servings = String.valueOf(servings);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The ingredients as JSON array text, the form the database stores.
	 */
	public String getIngredients() {
		return new JSONArray(ingredientsArrayList).toString();
	}

	public JSONObject getInfoJson() {
		try {
			return infoJson == null ? null : new JSONObject(infoJson);
		} catch (Exception e) {
			return null;
		}
	}

	public void setInfoJson(String infoJson) {
		this.infoJson = infoJson;
	}

	/**
	 * The dock data (JSON text) a related recipe carries into its own screen.
	 */
	public String getmPopInAdString() {
		return mPopInAdString;
	}

	public void setmPopInAdString(String mPopInAdString) {
		this.mPopInAdString = mPopInAdString;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public String getShortCode() {
		return shortCode;
	}

	public String getShort_code_original() {
		return short_code_original;
	}

	public void setShort_code_original(String short_code_original) {
		this.short_code_original = short_code_original;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public String getDuration() {
		return duration;
	}

	public String getServings() {
		return servings;
	}

	public float getRating() {
		return rating;
	}

	public ArrayList<String> getIngredientsArrayList() {
		return ingredientsArrayList;
	}

	public ArrayList<String> getDirectionsArrayList() {
		return directionsArrayList;
	}

	public String getCalValue() {
		return calValue;
	}

	public String getProtValue() {
		return protValue;
	}

	public String getFatValue() {
		return fatValue;
	}

	public String getCarbValue() {
		return carbValue;
	}

	public String getCocktailDescription() {
		return cocktailDescription;
	}

	public String getCocktailEquipment() {
		return cocktailEquipment;
	}

	public String getCocktailOrigin() {
		return cocktailOrigin;
	}

	public String getCocktailStrength() {
		return cocktailStrength;
	}

	public String getCocktailCooking_difficulty() {
		return cocktailCooking_difficulty;
	}

	public String getCocktaildiet_type() {
		return cocktaildiet_type;
	}

	public String getCocktailbaking_methods() {
		return cocktailbaking_methods;
	}

	public String getCocktailpot_size() {
		return cocktailpot_size;
	}

	public String getCocktailcooking_temperature() {
		return cocktailcooking_temperature;
	}
}
