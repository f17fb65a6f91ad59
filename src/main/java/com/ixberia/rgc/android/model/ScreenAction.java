/*
 * Action whose target is a Screen, stored and returned as given; the target is null until set.
 */
package com.ixberia.rgc.android.model;

public class ScreenAction extends Action {


	private static final long serialVersionUID = -521426516649196309L;
	protected Screen target;

	public ScreenAction() {
	}

	public Screen getTarget() {
		return target;
	}

	public void setTarget(Screen target) {
		this.target = target;
	}

}
