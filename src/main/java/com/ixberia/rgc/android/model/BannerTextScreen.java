/*
 * Data for a screen with an optional image, an HTML text and a button, each null until set;
 * StatusReportScreen builds one per comment tag and sets only the HTML text and the inherited
 * title.
 */
package com.ixberia.rgc.android.model;

/**
 * The banner / text Screen.
 * 
 */
public class BannerTextScreen extends Screen {
    
    private static final long serialVersionUID = 1021121398855814932L;
    
    protected ImageItem img;
    protected HtmlText htmlText;
    protected Button button;

    public ImageItem getImg() {
        return img;
    }

    public void setImg(ImageItem img) {
        this.img = img;
    }

    public HtmlText getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(HtmlText htmlText) {
        this.htmlText = htmlText;
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }
}
