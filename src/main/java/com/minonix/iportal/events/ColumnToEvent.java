/*
 * Event that carries a single Column reference; it neither copies nor checks the value.
 */
package com.minonix.iportal.events;

import com.minonix.iportal.db.news.Column;

/**
 * A column picked in a news fragment, to be added to the column bar of the news screen.
 */
public class ColumnToEvent {
	public Column column;

	public ColumnToEvent(Column column) {
		this.column = column;
	}
}
