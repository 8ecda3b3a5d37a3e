package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;

/**
 * Serializable model for one category, so it can travel in bundles under the key "category".
 * dbname is the key the server and the follow table use; name is the label shown.
 */
public class Category implements Serializable {
	static final long serialVersionUID = 5310922743880214468L;
	private String name;
	private String dbname;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
