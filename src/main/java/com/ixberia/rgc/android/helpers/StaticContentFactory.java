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
	public static Content generateGreetingCard(Context context, String connectorId, String title, String imgUrl, String cardUrl) {

		// Create image share item
		ImageShareItem item = new ImageShareItem();	
		item.setTitle(context.getString(R.string.greetingCard));
		item.setUrl(cardUrl);

		// Create share actions
		ShareAction mailAction = new ShareAction();
		mailAction.setLabel(context.getString(R.string.send_via_mail));
		mailAction.setPlatform(SharePlatform.EMAIL);
		mailAction.setShareItem(item);

		ShareAction facebookAction = new ShareAction();
		facebookAction.setLabel(context.getString(R.string.send_via_facebook));
		facebookAction.setPlatform(SharePlatform.FACEBOOK);
		facebookAction.setShareItem(item);

		// Create actions screen for getting to the share actions
		ActionScreen actionScreen = new ActionScreen();
		actionScreen.setTitle(context.getString(R.string.send_greeting_card));
		actionScreen.getActions().add(mailAction);
		actionScreen.getActions().add(facebookAction);

		// Create navigation button for actions screen
		Button button = new Button();
		button.setLabel(context.getString(R.string.send));
		button.setTarget(actionScreen);

		// Create basic elements for banner text screen
		ImageItem imageItem = new ImageItem();
		imageItem.setUrl(imgUrl);

		HtmlText htmlText = new HtmlText();
		htmlText.setValue(context.getString(R.string.greeting_card_description));

		BannerTextScreen target = new BannerTextScreen();
		target.setTitle(title);
		target.setHtmlText(htmlText);
		target.setImg(imageItem);
		target.setButton(button);

		// Prepare app content object
		Content content = new Content ();
		content.setConnectorId(connectorId);
		// Contents built here always carry version 1.
		content.setVersion(1);
		content.setScreen(target);

		return content;
	}//generateGreetingCard


	/**
	 * Create a simple web screen containing the given URL.
	 * 
	 * @param connectorId
	 * @param title
	 * @param url
	 * @return Built web screen for the given data.
	 */
	public static Content generateWebScreen(String connectorId, String title, String url) {

		WebScreen webScreen = new WebScreen ();
		webScreen.setTitle(title);
		webScreen.setUrl(url);

		Content content = new Content ();
		content.setConnectorId(connectorId);
		content.setVersion(1);
		content.setScreen(webScreen);

		return content;
	}//generateWebScreen


	/**
	 * Generate a simple action screen, which gives the user several options in
	 * which the given action may be be applied.
	 * 
	 * @param connectorId
	 * @param title
	 * @param actions Several actions to use.
	 * @return An action screen, which has the given title and contains all given actions.
	 */
	public static Content generateActionScreen(String connectorId, String title, Action ... actions) {

		ActionScreen actionScreen = new ActionScreen();
		actionScreen.setTitle(title);

		for (Action action : actions) {
			actionScreen.getActions().add(action);
		}

		Content content = new Content ();
		content.setConnectorId(connectorId);
		content.setVersion(1);
		content.setScreen(actionScreen);

		return content;
	}//generateActionScreen

}//StaticContentFactory
