/*
 * Action data holding a target content id and a category, which starts as OTHER until setType is
 * called; each category carries a fixed context string.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;

public class AddBTSAction extends Action {

	private String targetAppContentId;
	
	private ActionType type = ActionType.OTHER;
	
	/**
     * enum for action category
     */
    public static enum ActionType {
        IDEA("idea"), OTHER("undef");

        private String context;

        ActionType(String context) {
            this.context = context;
        }

        public String getContext() {
            return context;
        }
    }
	
	public AddBTSAction() {
	}

	/**
	 * The id is stored as given; null is accepted and stays until replaced.
	 */
	public void setTargetAppContentId(String targetAppContentId) {
		this.targetAppContentId = targetAppContentId;
	}

	public String getTargetAppContentId() {
		return targetAppContentId;
	}

	public ActionType getType() {
		return type;
	}

	public void setType(ActionType type) {
		this.type = type;
	}
}
