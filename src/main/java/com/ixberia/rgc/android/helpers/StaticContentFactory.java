package com.ixberia.rgc.android.helpers;

import android.content.Context;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.Button;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.HtmlText;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.ImageShareItem;
import com.ixberia.rgc.android.model.ShareAction;
import com.ixberia.rgc.android.model.SharePlatform;
import com.ixberia.rgc.android.model.WebScreen;

/**
 * 
 * Factory for building some contents on the fly.
 * 
 * 
 */
public class StaticContentFactory {

	/**
	 * One share item is attached to both the mail and the Facebook action, so a change to it
	 * affects both. The action screen is reached through the button on the banner text screen.
	 */
	public static Content generateGreetingCard(Context context, String cId, String title, String imgUrl, String cardUrl) {

		// Create image share item
		ImageShareItem item = new ImageShareItem();	
		item.setTitle(context.getString(R.string.greetingCard));
		item.setUrl(cardUrl);

		// Create share actions
		ShareAction aMail = new ShareAction();
		aMail.setLabel(context.getString(R.string.send_via_mail));
		aMail.setPlatform(SharePlatform.EMAIL);
		aMail.setShareItem(item);

		ShareAction aFb = new ShareAction();
		aFb.setLabel(context.getString(R.string.send_via_facebook));
		aFb.setPlatform(SharePlatform.FACEBOOK);
		aFb.setShareItem(item);

		// Create actions screen for getting to the share actions
		ActionScreen d = new ActionScreen();
		d.setTitle(context.getString(R.string.send_greeting_card));
		d.getActions().add(aMail);
		d.getActions().add(aFb);

		// Create navigation button for actions screen
		Button b = new Button();
		b.setLabel(context.getString(R.string.send));
		b.setTarget(d);

		// Create basic elements for banner text screen
		ImageItem ii = new ImageItem();
		ii.setUrl(imgUrl);

		HtmlText ht = new HtmlText();
		ht.setValue(context.getString(R.string.greeting_card_description));

		BannerTextScreen target = new BannerTextScreen();
		target.setTitle(title);
		target.setHtmlText(ht);
		target.setImg(ii);
		target.setButton(b);

		// Prepare app content object
		Content app = new Content ();
		app.setConnectorId(cId);
		// Contents built here always carry version 1.
		app.setVersion(1);
		app.setScreen(target);

		return app;
	}//generateGreetingCard


	/**
	 * Create a simple web screen containing the given URL.
	 * 
	 * @param cId
	 * @param title
	 * @param url
	 * @return Built web screen for the given data.
	 */
	public static Content generateWebScreen(String cId, String title, String url) {

		WebScreen d = new WebScreen ();
		d.setTitle(title);
		d.setUrl(url);

		Content app = new Content ();
		app.setConnectorId(cId);
		app.setVersion(1);
		app.setScreen(d);

		return app;
	}//generateWebScreen


	/**
	 * Generate a simple action screen, which gives the user several options in
	 * which the given action may be be applied.
	 * 
	 * @param cId
	 * @param title
	 * @param actions Several actions to use.
	 * @return An action screen, which has the given title and contains all given actions.
	 */
	public static Content generateActionScreen(String cId, String title, Action ... actions) {

		ActionScreen ac = new ActionScreen();
		ac.setTitle(title);

		for (Action a : actions) {
			ac.getActions().add(a);
		}

		Content app = new Content ();
		app.setConnectorId(cId);
		app.setVersion(1);
		app.setScreen(ac);

		return app;
	}//generateActionScreen

}//StaticContentFactory
