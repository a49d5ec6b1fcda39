/*
 * Immutable holder for one feed item's title, link, description, category name and publish time;
 * LocalFunction builds these from database rows and always sets the time to 0.
 */
package com.briletia.jobalert;

public class RssItem {
	private final String title;
	private final String link;
	private final String description;
	private final String category;
	private final long time;

	public RssItem(String title, String link, String description, String category,
			long time) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.category = category;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public long getPubTime() {
		return time;
	}
}
