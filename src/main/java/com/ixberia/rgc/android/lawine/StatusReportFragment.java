/*
 * Shows a status report as a card: a level icon chosen by numeric level, a date, a headline and a
 * text, plus an optional click listener. onCreateView inflates the layout under a fixed light
 * theme, caches its views, then applies any listener stored earlier, so setOnClickListener may be
 * called before or after the view exists. The setContent overloads all lead to the int version,
 * which writes into the cached views; they need onCreateView to have run, since those fields are
 * null until then.
 */
package com.ixberia.rgc.android.lawine;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;

import java.util.TreeMap;

public class StatusReportFragment extends Fragment {
    /**
     * Kept so that a listener set before onCreateView can still be applied once the view exists.
     */
    private View.OnClickListener onClickListener;
    private View clickableIndicator;
    private View rootView;
    private TextView reportTitle;
    private ImageView level;
    private TextView reportText;
    private TextView reportAge;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Wrapping the activity in Theme_TT_Light makes the inflated views use that theme whatever
        // the activity's own theme is.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_TT_Light);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
                
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = localInflater.inflate(R.layout.fragment_status_report, container, false);
        this.level = (ImageView) v.findViewById(R.id.level);
        this.reportAge = (TextView) v.findViewById(R.id.report_age);
        this.reportTitle = (TextView) v.findViewById(R.id.report_title);
        this.reportText = (TextView) v.findViewById(R.id.report_text);
        this.clickableIndicator = v.findViewById(R.id.click_indicator);
        this.rootView = v;
        // rootView must be assigned before this call, because setOnClickListener only touches the
        // view when rootView is non-null.
        this.setOnClickListener(onClickListener);
        return v;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        if (rootView != null) {
            rootView.setOnClickListener(this.onClickListener);
            // The indicator is visible only while a listener is set; passing null hides it and
            // removes the click handler.
            clickableIndicator.setVisibility(this.onClickListener!=null ? View.VISIBLE : View.GONE);
        }
        
    }
    
    /**
     * A missing key yields a null level string, which shows as level 0.
     */
    private void setContent(TreeMap<LLBHelper.Tag, String> values) {
        setContent(values.get(LLBHelper.getTagFor("LLB_LEVEL")),
                values.get(LLBHelper.getTagFor("LLB_DATE")),
                values.get(LLBHelper.getTagFor("LLB_LEVEL_TEXT")),
                values.get(LLBHelper.getTagFor("LLB_HEADLINE")));
    }
    
    public void setContent (StatusReportScreen statusReportScreen){
        setContent(statusReportScreen.getLevel(),statusReportScreen.getDate(),statusReportScreen.getLevelText(),statusReportScreen.getHeadLine());
    }

    private void setContent(String level, String date, String levelText,
            String headLine) {
        // A missing level shows as level 0. Integer.parseInt throws NumberFormatException on a
        // non-numeric level.
        setContent(level == null ? 0 : Integer.parseInt(level), date, levelText, headLine);
        
    }

    private void setContent(int level, String date, String levelText,
            String headLine) {
        TypedArray levelIcons = getResources().obtainTypedArray(R.array.alarm_level_icons);
        // The level is an index into alarm_level_icons, so level 3 picks the fourth entry; an
        // entry that holds no resource falls back to stufe_0.
        this.level.setImageResource(levelIcons.getResourceId(level, R.drawable.stufe_0));
        reportAge.setText(date);
        reportTitle.setText(headLine);
        reportText.setText(levelText);
        // Recycled only after the lookup, since the TypedArray must not be read once recycled.
        levelIcons.recycle();
    }
}
