/*
 * Receives the messages PanelManager posts to itself and turns each what code into a call back on
 * it, so panel switches run from the message queue rather than inside the caller. Each listed code
 * picks a PanelType for setPanel, except code 3, which carries a keyword bundle for the full
 * search panel. Any code not listed is ignored.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class PanelHandler extends Handler {
	final PanelManager panelManager;

	PanelHandler(PanelManager panelmanager) {
		panelManager = panelmanager;
	}

	public final void handleMessage(Message message) {
		int messageType = message.what;
		Bundle data = message.getData();
		PanelManager.log((new StringBuilder("PanelHandler.handleMessage()")).append("what=").append(messageType).append(" data=")
						.append(data.toString()).toString());
		switch (messageType) {
		case 0:
			panelManager.setPanel(PanelType.CHAPTER);
			break;

		case 1:
			panelManager.setPanel(PanelType.BOOKMARK);
			break;

		case 2:
			panelManager.setPanel(PanelType.COMMENT);
			break;

		case 10:
			panelManager.setPanel(PanelType.COLOR_FONT);
			break;

		case 11:
			panelManager.setPanel(PanelType.COLOR_BG);
			return;

		case 12:
			panelManager.setPanel(PanelType.COLOR_FOCUS);
			break;

		case 13:
			panelManager.setPanel(PanelType.FONT);
			break;

		case 14:
			panelManager.setPanel(PanelType.BRIGHTNESS);
			break;

		// Code 3 is posted by sendSearchKeyword, and its bundle's "value" string is the keyword to
		// search for.
		case 3:
			panelManager.showFullSearchPanel(data);
			return;

		case 16:
			panelManager.setPanel(PanelType.MAIN_SCREEN);
			break;

		case 17:
			panelManager.setPanel(PanelType.MAIN_THEME);
			break;

		case 18:
			panelManager.setPanel(PanelType.MAIN_OTHER);
			break;

		case 20:
			panelManager.setPanel(PanelType.LINE_SPACING);
			break;

		case 21:
			panelManager.setPanel(PanelType.AUTO_READ);
			break;

		default:
			break;
		}
	}
}
