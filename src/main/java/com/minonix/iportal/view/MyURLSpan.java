/*
 * A clickable text span that opens its URL through an ACTION_VIEW intent when tapped; a null or
 * blank URL, or hasLink set to true, makes the tap do nothing.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyURLSpan extends ClickableSpan {
	private Context context;
	private String url;
	private boolean hasLink;

	public MyURLSpan(Context context,String url,boolean hasLink) {
		this.context = context;
		this.url = url;
		this.hasLink = hasLink;
	}
	
	@Override
	public void onClick(View widget) {
		if(url!=null && !url.trim().equals("")){
			if(hasLink){
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

}
