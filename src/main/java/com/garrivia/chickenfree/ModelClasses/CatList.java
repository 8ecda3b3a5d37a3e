/*
 * Holds a group's display name, its dbName and its child categories. The child list starts empty
 * rather than null, and setChildCatArrayList replaces that list object instead of copying into it.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.util.ArrayList;

/**
 * A named group of categories, as the onboarding chips show them.
 */
public class CatList {
	private String name;
	private String dbName;
	private ArrayList<Category> childCatArrayList = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public ArrayList<Category> getChildCatArrayList() {
		return childCatArrayList;
	}

	public void setChildCatArrayList(ArrayList<Category> childCatArrayList) {
		this.childCatArrayList = childCatArrayList;
	}
}
