package com.garrivia.chickenfree.ModelClasses;

import java.util.ArrayList;

/**
 * The comments of one recipe: the total count the server reports and each comment's name and
 * text at its position in the answer.
 */
public class UserComments {
	private String total_count = "0";
	private final ArrayList<String[]> userComments = new ArrayList<>();

	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}

	/**
	 * Stores the comment at position, padding earlier positions with null when they are skipped.
	 */
	public void setUserComment(String name, String value, int position) {
		while (userComments.size() <= position) {
			userComments.add(null);
		}
		userComments.set(position, new String[]{name, value});
	}
}
