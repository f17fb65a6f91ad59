/*
 * A Screen carrying only a package name, set by the constructor through setPackagename and read
 * back through getPackagename.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

public class StartAppScreen extends Screen {
    
    public StartAppScreen(String packagename) {
        this.setPackagename(packagename);
    }
    
    
    private String packagename;

    public String getPackagename() {return packagename;}

    public void setPackagename(String packagename) {
        this.packagename = packagename;}

}
