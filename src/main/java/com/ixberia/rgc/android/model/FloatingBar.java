package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * The floating bar elements. Currently we supply only one button per bar.
 * 
 */
public class FloatingBar implements Serializable {
    private static final long serialVersionUID = 5182787275453577319L;

    /**
     * Holds exactly one button; null means the bar has no button.
     */
    protected Button button;

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }
}
