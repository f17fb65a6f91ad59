/*
 * Serializable holder that pairs a Screen with a connector id and a version number. None of the
 * three fields has a default, so each getter returns null until its setter has been called.
 */
package com.ixberia.rgc.android.model;

import java.io.Serializable;

public class Content implements Serializable {

    private static final long serialVersionUID = 4565097741259296323L;

    protected Screen screen;
    protected String connectorId;
    protected Integer version;

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public String getConnectorId() {
        return connectorId;
    }

    public void setConnectorId(String connectorId) {
        this.connectorId = connectorId;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
