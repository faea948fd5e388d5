/*
 * Reuses the site list screen of ArticleSiteSelectActivity and replaces its item click, so a
 * tapped site opens TempNewsMainActivity with the site's id and name as extras.
 */
package com.minonix.iportal.news;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.minonix.iportal.R;
import com.minonix.iportal.app.publisharticle.ArticleSiteSelectActivity;
import com.minonix.iportal.db.news.Site;

/**
 * The news app of the app centre ("iportal://app?id=3", see AppOperationUtil): the same site list as the article
 * publisher's site selection, a tapped site opening its news (TempNewsMainActivity with siteId and siteName).
 */
public class NewsSiteSelectActivity extends ArticleSiteSelectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listview = (ListView) findViewById(R.id.siteListView);
		// Set after super.onCreate, so this listener replaces any listener the parent attached to
		// the same ListView.
		listview.setOnItemClickListener((parent, view, position, id) -> {
			// Reads the item through the AdapterView, so it works with whatever adapter the parent
			// installed. The cast requires Site items.
			Site site = (Site) parent.getItemAtPosition(position);
			Intent intent = new Intent(NewsSiteSelectActivity.this, TempNewsMainActivity.class);
			intent.putExtra("siteId", site.getId());
			intent.putExtra("siteName", site.getSiteName());
			startActivity(intent);
		});
	}
}
