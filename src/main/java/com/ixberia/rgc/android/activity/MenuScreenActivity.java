/*
 * Renders a menu-type screen that it takes from the application's activity-data queue, choosing
 * among a property-object list, a diamond list, a hand-off to the calendar, an image-thumbnail
 * grid, or the general list view. onCreate reads the next queued object until it finds a
 * MenuScreen or IconMenuScreen, then dispatches on layout key, display options and item targets.
 * The list path builds the header, banner, navbar title, banner and navbar actions, one filter
 * button per display option, and the list adapter. The listItems and groupedListItems fields, the
 * adapter and the filter buttons are shared between the initial build and later filter taps, which
 * rebuild the adapter through loadPlainMenuItems.
 */
package com.ixberia.rgc.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.calendar.CalendarActivity;
import com.ixberia.rgc.android.components.IconMenuListAdapter;
import com.ixberia.rgc.android.components.SeparatedListAdapter;
import com.ixberia.rgc.android.content.IconMenuScreen;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.immo.DiamondMenuListAdapter;
import com.ixberia.rgc.android.immo.ImmoMenuListAdapter;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.CategoryDeclaration;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.TaggedMenuItem;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class for rendering a {@link MenuScreen}
 *
 */
public class MenuScreenActivity extends ActionScreenActivity {


    public static final String MENUSCREEN_EXTRA = "menuscreen";
    /**
     * Set by onCreate only when the queued screen is an IconMenuScreen; onCreate sets this field
     * or menuScreen, not both.
     */
    private IconMenuScreen iconMenuScreen;

    /**
     * Full-size image URLs for the gallery, filled in step with thumbUrls so index i in both lists
     * refers to the same menu item; the whole list is handed to the image viewer on a tap.
     */
    private List<String> imageUrls = new LinkedList<String>();

    /**
     * Thumbnail URLs for the gallery grid; its size is the cell count the ImageAdapter reports.
     */
    private List<String> thumbUrls = new LinkedList<String>();


    /**
     * Set by onCreate only when the queued screen is a MenuScreen; a null value makes every layout
     * predicate return false.
     */
    MenuScreen menuScreen;
    /**
     * Banner actions in the order their image views were appended to bannerActionsLayout, so child
     * i of that layout triggers actions.get(i).
     */
    List<Action> actions = new LinkedList<Action>();




    /**
     * Assigned only in handleMenuScreen, so on the gallery, calendar and property-list paths it
     * stays null.
     */
    ListView menuItemsView;
    ImageSwitcher iSwitcher;
    /**
     * Replaced on each filter tap by loadPlainMenuItems; handleMenuScreenSub creates one only when
     * loadPlainMenuItems has not already done so.
     */
    private BaseAdapter listAdapter;
    /**
     * Holds one filter button per display option; the filter listener treats its children as a
     * single-choice group.
     */
    LinearLayout bannerFilterLayout;

    /**
     * Display-option label to section name to items, in display-option order because it is a
     * LinkedHashMap; loadPlainMenuItems prunes empty sections from these inner maps in place.
     */
    Map<String, Map<String, List<ListItem>>> displayOptionLists;
    /**
     * Menu items left after the validity filter; loadPlainMenuItems rebuilds the flat list from
     * this.
     */
    List<MenuItem> menuItems;

    /**
     * Makes the tapped filter the only selected button, restyles it, then rebuilds the list for
     * the category whose label is the button text.
     */
    protected View.OnClickListener filterListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // Walks all children so any previously selected filter is cleared; comparison is by
            // view identity through equals.
            for (int i = 0; i < bannerFilterLayout.getChildCount(); i++)
            {
                if (bannerFilterLayout.getChildAt(i).equals(v))
                {
                    bannerFilterLayout.getChildAt(i).setSelected(true);
                }
                else
                {
                    bannerFilterLayout.getChildAt(i).setSelected(false);
                }
            }

            // Styling is applied after the selection flags are set, so the helper can see which
            // button is now selected.
            if (RGCApplication.STYLING_HELPER != null)
                RGCApplication.STYLING_HELPER.applyFilterStyling(v);


            // The button text equals the display-option label used as key in displayOptionLists,
            // which is how a tap finds its grouping; failures are only printed.
            try {
                loadPlainMenuItems((String) ((Button) v).getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };


    List<CategoryDeclaration> categoryDeclarationOrder;


    /**
     * Reports whichever screen onCreate chose to analytics; onStart follows onCreate, so one of
     * the two is set by then.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Analyzer.getInstance().onActivityStart(this, this.menuScreen != null ? this.menuScreen : this.iconMenuScreen);
    }



    /**
     * Finds this activity's screen in the application's data queue, routes it to one of the layout
     * handlers, and finally colours list dividers when a divider colour is configured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);


        // The application object carries screens between activities: the launcher queues the data
        // and this activity reads it.
        RGCApplication appContext = ((RGCApplication) this
                .getApplicationContext());


        Screen currentScreen = null;

        // This loop gets the next activity data,
        // if it is of the correct type,
        // the normal onCreate Method gets excecuted,
        // if not, it discards the object and gets the next one
        while (true)
        {
            Object activityData = appContext.getNextActivityData();

            if (activityData instanceof MenuScreen || activityData instanceof IconMenuScreen)
            {


                if (activityData instanceof MenuScreen)
                {
                    currentScreen = (MenuScreen) activityData;

                    this.menuScreen = (MenuScreen) currentScreen;
                }
                else
                {
                    currentScreen = (IconMenuScreen) activityData;

                    this.iconMenuScreen = (IconMenuScreen) currentScreen;
                }

                break;
            }
            else
            {
                // Simply discard the object
                activityData = appContext.getPreviousActivityData();
            }
        }


        // Layout keys are tested before display options and item targets, so a screen keyed as a
        // property or diamond list never becomes a calendar or gallery. An IconMenuScreen leaves
        // menuScreen null, so every predicate below returns false for it and it always reaches
        // handleMenuScreen.
        if (this.menuScreen == null && this.iconMenuScreen == null) {
            Log.e("RGC NULL", "MenuScreen == NULL");

            this.finish();

        }
        else if (isImmoObjMenu(this.menuScreen)) {
            handleImmo();

        }
        else if (isDiamondsObjMenu(this.menuScreen)) {
            handleDiamond();

        }
        else {


            // A calendar display option takes precedence over a gallery, so a screen meeting both
            // tests opens the calendar.
            if (isCalendar(this.menuScreen)) {
                handleCalendar(appContext);
            }
            else if (isGallery(this.menuScreen)) {
                this.handleGallery();
            }
            else {
                handleMenuScreen();
            }
        }


        // set Line Color, if enabled
        if (menuItemsView != null && RGCApplication.LIST_DIVIDER_COLOR_RES != null) {
            // Only the general list path assigns menuItemsView, so the divider colour is applied
            // there alone; the height is one pixel.
            menuItemsView.setDivider(new ColorDrawable(getResources().getColor(RGCApplication.LIST_DIVIDER_COLOR_RES)));
            menuItemsView.setDividerHeight(1);
        }

    }

    /**
     * Builds the general list view for either screen type; setContentView must run first because
     * every later findViewById depends on it.
     */
    private void handleMenuScreen() {


        boolean isMenuScreen = this.menuScreen != null;

        Screen screen = isMenuScreen ? this.menuScreen : this.iconMenuScreen;

        // An empty title avoids a null navbar text and keeps the title equals calls in
        // handleMenuScreenSub from failing.
        if (screen.getTitle() == null) {
            screen.setTitle("");
        }

        setContentView(R.layout.menuscreen);
        menuItemsView = (ListView) findViewById(R.id.list);



        View header = LayoutInflater.from(this).inflate(R.layout.menuscreen_header,
                null);




        // As a list header, added with null data and not selectable, the banner scrolls away with
        // the items; otherwise it sits fixed in headerContainer above the list.
        if (RGCApplication.SCROLLING_HIDES_MS_BANNER == true) {
            menuItemsView.addHeaderView(header, null, false);
        }
        else {
            FrameLayout headerContainer = (FrameLayout) findViewById(R.id.headerContainer);
            headerContainer.addView(header);
            headerContainer.setVisibility(View.VISIBLE);
        }






        // Runs after the header is attached and before the sub-handlers, so the events-module
        // navbar button set in handleMenuScreenSub replaces any navbar-action listener set here.
        initBannerAndActions(screen);



        // Any exception from building the items, including a failed adapter creation, is printed
        // and the screen still shows with whatever adapter was set.
        try {

            if (isMenuScreen) {
                handleMenuScreenSub();
            }
            else {
                handleIconMenuScreenSub();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Re-attaches the adapter even when loadPlainMenuItems has already attached one, and sets
        // the shared item-click listener.
        menuItemsView.setAdapter(listAdapter);


        menuItemsView.setTextFilterEnabled(true);
        menuItemsView.setOnItemClickListener(almightyOnItemClickListener);
    }

    /**
     * Filters the items, adds the events button, builds the filter buttons and their groupings,
     * then fills listItems either flat for the GROUPED style or through loadPlainMenuItems.
     */
    private void handleMenuScreenSub() throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {




        // Items scheduled outside the validity filter are dropped here; all later list building
        // reads menuItems, not the screen's raw list.
        menuItems = getValidMenuItems(menuScreen);


        if (RGCApplication.USE_EVENTS_MODULE) {

            //Only add button on events menuscreen
            if (menuScreen.getTitle().equals("Veranstaltungen")) {

                // Reuses the navbar action button, so on this screen the add-event action replaces
                // any configured navbar actions.
                ImageButton navbarActionButton = (ImageButton) findViewById(R.id.navbarActionButton);
                navbarActionButton.setVisibility(View.VISIBLE);

                navbarActionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RGCApplication appContext = ((RGCApplication) getApplicationContext());

                        // An empty MenuScreen is queued so the add activity has data waiting when
                        // it reads the queue.
                        appContext.setNextActivityData(new MenuScreen());
                        Intent intent = new Intent();
                        intent.setClass(MenuScreenActivity.this, AddVeranstaltungActivity.class);

                        // Inside an ActivityStack the intent is pushed under the current time in
                        // milliseconds as a unique key; without a parent it starts as a normal
                        // activity.
                        if (getParent() != null)
                            ((ActivityStack) getParent()).push("" + (new Date()).getTime(), intent);

                        // if activity has no parent
                        else
                            startActivity(intent);
                    }
                });
            }
        }



        // Rebuilt on each pass so groupings come only from the current screen's display options.
        displayOptionLists = new LinkedHashMap<String, Map<String, List<ListItem>>>();



        bannerFilterLayout = (LinearLayout) findViewById(R.id.bannerFilterLayout);
        bannerFilterLayout.setVisibility(View.VISIBLE);




        // For each display option, the items are grouped by that option and a filter button
        // carrying the same label is added; button order matches map order.
        for (DisplayOption displayOption : menuScreen.getDisplayOptions())
        {
            // Two options with the same label share one map key, so the later grouping wins while
            // each still gets its own button.
            this.displayOptionLists.put(displayOption.getLabel(), GeneralHelper.getGroupedList(menuScreen, displayOption));

            Button mainFilter = new Button(this);
            mainFilter.setText(displayOption.getLabel());
            mainFilter.setOnClickListener(filterListener);

            bannerFilterLayout.addView(mainFilter);
        }


        // With zero or one option there is nothing to choose, so the filter bar is hidden; it is
        // styled only when it stays visible.
        if (bannerFilterLayout.getChildCount() < 2)
            bannerFilterLayout.setVisibility(View.GONE);
        else if (RGCApplication.STYLING_HELPER != null)
            RGCApplication.STYLING_HELPER.applyFilterStyling(this, bannerFilterLayout);



        // A fresh list, so the append-only flat path in loadPlainMenuItems starts empty.
        listItems = new ArrayList<ListItem>();



        // GROUPED style starts with a flat list of all valid items; every other style opens on the
        // first display option's sections.
        if (menuScreen.getStyle().toString().equals("GROUPED")) {

            if (RGCApplication.MENU_SCREEN_BACKGROUND_RES > 0) {
                LinearLayout listLayout = (LinearLayout) findViewById(R.id.listLayout);
                listLayout.setBackgroundResource(RGCApplication.MENU_SCREEN_BACKGROUND_RES);
            }


            // Each item is wrapped with a marker flag, false when no item marker is configured.
            for (MenuItem menuItem : menuItems)
            {

                ListItem currentListItem = new ListItem(menuItem,
                        RGCApplication.ITEM_MARKER != null ? RGCApplication.ITEM_MARKER.markMenuItem(menuItem) : false);

                listItems.add(currentListItem);
            }
        }
        else
        {
            // Example: with options labelled A then B, the list opens on A's sections; with no
            // options, the empty string selects the flat path.
            if(displayOptionLists.keySet().size() > 0)
                loadPlainMenuItems(displayOptionLists.keySet().iterator().next());
            else
                loadPlainMenuItems("");
        }









        // Only the GROUPED style reaches this with a null adapter; with no items no adapter is
        // created and the list stays empty.
        if (listAdapter == null && listItems.size() > 0) {
            listAdapter = createIconMenuScreenAdapter(this, listItems);
        }




        // Show hint for no Event found, if EventsMenuScreen is used and listItems size <1
        if (RGCApplication.USE_EVENTS_MODULE && (menuScreen.getTitle().equals("Veranstaltungen") || menuScreen.getTitle().equals("Events"))) {

            // The hint is inserted at index 0 of listLayout so it shows above the empty list, 50
            // px from the left and 100 px from the top.
            if (listItems.size() < 1) {

                TextView noEventsHint = new TextView(this);
                noEventsHint.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(50, 100, 0, 0);
                noEventsHint.setLayoutParams(params);
                noEventsHint.setText("Derzeit keine aktuelle Veranstaltung.");
                LinearLayout listLayout = (LinearLayout) findViewById(R.id.listLayout);

                if (RGCApplication.MENU_SCREEN_BACKGROUND_RES > 0) {
                    listLayout.setBackgroundResource(RGCApplication.MENU_SCREEN_BACKGROUND_RES);
                }

                listLayout.addView(noEventsHint, 0);
            }
        }



    }

    /**
     * Fills the banner, the navbar title and font, and the banner and navbar action buttons for
     * the given screen.
     */
    private void initBannerAndActions(Screen screen)
    {
        initBanner();


        // Inititalizing Navigation Bar
        TextView tvMenuScreenTitle = (TextView) findViewById(R.id.navbarTitle);
        tvMenuScreenTitle.setText(screen.getTitle());

        if (RGCApplication.NAVBAR_BACKGROUND_RES> 0) {
            tvMenuScreenTitle.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
        }

        // A null or empty font path keeps the default typeface; otherwise the font file is read
        // from the app assets.
        if(RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
            Typeface font = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR);
            tvMenuScreenTitle.setTypeface(font);
        }



        // There is at least one action in the list
        if (screen.getBannerActions() != null && screen.getBannerActions().getActions().size() > 0)
        {

            LinearLayout bannerActionsLayout = (LinearLayout) findViewById(R.id.bannerActionsLayout);
            bannerActionsLayout.setVisibility(View.VISIBLE);

            for (final Action action : screen.getBannerActions().getActions())
            {



                // Each action image is fetched through the shared cache-or-web loader with the
                // webservice credentials, one call per action, before the view is added.
                Drawable actionImage = ExternalResources.getInstance().drawableFromCacheOrWeb(action.getImg().getUrl(),
                        this.getApplication(),
                        RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD);



                // Appending to actions in the same order as the views keeps the index match that
                // findAndDoAction depends on.
                actions.add(action);
                ImageView actionView = new ImageView(this);
                actionView.setImageDrawable(actionImage);
                actionView.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View v)
                    {
                        findAndDoAction(v);
                    }
                });

                bannerActionsLayout.addView(actionView);
            }

        }

        // One navbar action runs directly; several are wrapped in an ActionScreen titled Mehr so
        // the user picks among them.
        if (screen.getNavbarActions() != null && screen.getNavbarActions().getActions().size() > 0)
        {

            ImageButton navbarActionButton = (ImageButton) findViewById(R.id.navbarActionButton);
            navbarActionButton.setVisibility(View.VISIBLE);

            navbarActionButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The action list is read again at tap time, so the choice between direct run
                    // and picker reflects the list when the button is pressed.
                    if (screen.getNavbarActions().getActions().size() == 1)
                    {
                        doAction(screen.getNavbarActions().getActions().get(0));
                    }
                    else
                    {
                        ActionScreen actionScreen = new ActionScreen();
                        actionScreen.setTitle("Mehr");

                        for (Action action : screen.getNavbarActions().getActions())
                        {
                            actionScreen.addAction(action);
                        }

                        doAction(actionScreen);
                    }
                }
            });
        }
    }


    /**
     * Shows the menu items as a thumbnail grid; isGallery has already confirmed that every item
     * targets an ImageScreen, which makes the cast below hold.
     */
    private void handleGallery() {

        setContentView(R.layout.galleryscreen);

        TextView tvMenuScreenTitle = (TextView) findViewById(R.id.navbarTitle);
        tvMenuScreenTitle.setText(getString(R.string.gallery));

        if(RGCApplication.NAVBAR_BACKGROUND_RES>0) {
            tvMenuScreenTitle.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);

        }


        try {


            // An exception stops collection and shows a toast, leaving only the items read so far
            // in the lists.
            for (MenuItem item : this.menuScreen.getMenuItems()) {

                // Get ImageScreen from each menu item,
                // the ImageScreen contains the URL which will be taken to load the image

                ImageScreen targetScreen = (ImageScreen) item.getTarget();
                // Full URL and thumbnail are appended together so both lists keep the same
                // indices.
                this.imageUrls.add(targetScreen.getUrl());
                this.thumbUrls.add(item.getImg());
            }

        } catch (Exception e) {

            // The failure is logged with its stack trace and a long toast is shown; the grid is
            // still built from any URLs collected before it.
            Log.e("RGC GALLERY", "Gallery threw an error: ", e);

            Toast.makeText(getApplicationContext(), getString(R.string.galleryError), Toast.LENGTH_LONG).show();
        }


        // With no URLs the grid keeps no adapter and shows nothing.
        if (imageUrls.size() > 0) {
            GridView gridView = (GridView) findViewById(R.id.gridview);
            gridView.setAdapter(new ImageAdapter(this));

            if (RGCApplication.MENU_SCREEN_BACKGROUND_RES > 0) {
                gridView.setBackgroundResource(RGCApplication.MENU_SCREEN_BACKGROUND_RES);
            }


            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                    ((RGCApplication) getApplicationContext()).setNextActivityData(imageUrls);

                    // The tapped position becomes an extra so the viewer opens on that image of
                    // the queued URL list.
                    Intent intent = new Intent();
                    // Uses the parent activity as context when one exists, so the viewer is
                    // launched from the container.
                    intent.setClass(getParent() != null ? getParent() : MenuScreenActivity.this, ImageScreenActivity.class);
                    intent.putExtra("position", position);

                    // CLEAR_TOP clears any activities above an existing viewer instance in the
                    // task instead of stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);


                }

            });

        }



    }

    /**
     * Queues this screen for CalendarActivity, launches it, then finishes this activity, so the
     * menu screen never stays on the back stack.
     */
    private void handleCalendar(RGCApplication appContext) {
        setContentView(R.layout.menuscreen);

        // Must be queued before the launch in onPreExecute, since the calendar reads the next
        // activity data when it starts.
        appContext.setNextActivityData(menuScreen);


        // Launch the CalendarActivity and close this screen afterwards

        new AsyncTask<Void, Void, Void>()
        {


            @Override
            protected void onPreExecute()
            {
            // onPreExecute runs on the main thread, so the launch happens from there; a null
            // parent is passed through as a null stack.
            makeCustomIntent(new Intent(), (ActivityStack) getParent(), CalendarActivity.class);


            }

            @Override
            protected void onPostExecute(Void v) {

                // onPostExecute also runs on the main thread, after the empty background step, so
                // finish comes only after the launch has been issued.
                finish();

            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // The background step does no work; it only puts the finish after the launch
                    // on the main thread.
                    Thread.sleep(0);
                } catch (InterruptedException e) { };


                return null;
            }

        }.execute();
    }

    /**
     * Shows the diamond list layout, with the adapter also handling item taps.
     */
    private void handleDiamond() {

        setContentView(R.layout.immo_layout);

        ListView listView = (ListView) findViewById(R.id.plainList);
        listView.setVisibility(View.VISIBLE);
        DiamondMenuListAdapter adapter = new DiamondMenuListAdapter(this, menuScreen.getMenuItems());
        // Images are requested before the adapter is attached to the list.
        adapter.loadImages();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    /**
     * Same layout as the diamond list, but with the property-object adapter and no image
     * preloading.
     */
    private void handleImmo() {
        setContentView(R.layout.immo_layout);

        ListView listView = (ListView) findViewById(R.id.plainList);
        listView.setVisibility(View.VISIBLE);
        ImmoMenuListAdapter adapter = new ImmoMenuListAdapter(this, menuScreen.getMenuItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }


    /**
     * Uses a flat adapter when the IconMenuScreen has direct items, otherwise one list section per
     * group with the screen's header colours.
     */
    private void handleIconMenuScreenSub() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        listItems = iconMenuScreen.getMenuItems();

        if (listItems.size() > 0) {

            // The cast on the next line expects the configured creator to return an
            // IconMenuListAdapter; any other type throws, and handleMenuScreen only prints the
            // exception.
            listAdapter = createIconMenuScreenAdapter(this, listItems);
            listAdapter.notifyDataSetChanged();
            ((IconMenuListAdapter) listAdapter).setListItemBackgroundResource(RGCApplication.DEFAULT_CELL_BACKGROUND);

        } else {

            // Sections follow the iteration order of the map the screen returns.
            groupedListItems = iconMenuScreen.getGroupedListItems();
            listAdapter = new SeparatedListAdapter(this);
            ((SeparatedListAdapter) listAdapter).setHeaderBackgroundResource(iconMenuScreen.getSectionHeaderBackgroundResource());
            ((SeparatedListAdapter) listAdapter).setHeaderTextColor(iconMenuScreen.getSectionHeaderTextColor());

            // Each section gets its own IconMenuListAdapter with the default cell background,
            // added under its name.
            Iterator<String> sections = groupedListItems.keySet().iterator();

            while (sections.hasNext()) {
                String sectionName = sections.next();
                List<ListItem> sectionListItems = groupedListItems.get(sectionName);
                IconMenuListAdapter sectionAdapter = new IconMenuListAdapter(this, sectionListItems);
                sectionAdapter.setListItemBackgroundResource(RGCApplication.DEFAULT_CELL_BACKGROUND);
                ((SeparatedListAdapter) listAdapter).addSection(sectionName, sectionAdapter);
            }


            listAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Delegates to the application-wide creator, which declares the reflection exceptions listed
     * here.
     */
    private BaseAdapter createIconMenuScreenAdapter(@NonNull Context context, @NonNull List<ListItem> listItems) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        return RGCApplication.ICON_MENU_SCREEN_ADAPTER_CREATOR.create(context, listItems);
    }


    /**
     * Takes the banner image from whichever screen onCreate set; the method assumes one of the two
     * fields is non-null.
     */
    protected void initBanner()
    {
        if (this.menuScreen != null)
        {
            initBanner(this.menuScreen.getImg());
        }

        else
        {
            initBanner(this.iconMenuScreen.getImg());
        }

    }


    /**
     * A missing ImageItem becomes a null URL, which the string overload handles as no banner.
     */
    protected void initBanner(ImageItem img)
    {
        initBanner(img != null ? img.getUrl() : null);
    }

    /**
     * Loads the banner at the display width and places it in the banner ImageView, or as the title
     * view's background when the layout has no banner view, falling back to DEFAULT_BANNER when
     * decoding fails or no URL is given.
     */
    protected void initBanner(String bannerUrl)
    {



        // If no Image View is found, the banner is set as background of the title view

        /** Taking the Banner img and the Navbar Title View */
        View titleView = findViewById(R.id.navbarTitle);
        // This lookup returns null in layouts without a banner view, which switches placement to
        // the title background.
        ImageView bannerView = ((ImageView) findViewById(R.id.banner_banner));


        /** Try to load the Banner if URL is not empty */
        if (bannerUrl != null && !bannerUrl.isEmpty()) {

            try {


                // Get Display Width
                int displayWidth = SystemHelper.getScreenDimensions(this).first;


                Bitmap bannerBitmap = null;
                try {

                    // try to load Image From Cache Or Resources
                    bannerBitmap = BitmapHelper.decodeSampleBitmapFromCacheOrResource(getResources(), bannerUrl, displayWidth, -1);
                }
                catch (Exception e) {
                    Log.w("RGC Resource", "Failed to laod banner", e);
                }

                // Try to load DEFAULT_BANNER from RGC-Res
                if (bannerBitmap == null) {

                    // A DEFAULT_BANNER of 0 means none is configured, so a failed decode leaves
                    // nothing to place.
                    if (RGCApplication.DEFAULT_BANNER != 0) {

                        // Passing -1 as the height bound leaves sampling to the width only, the
                        // same as for the URL decode.
                        bannerBitmap = BitmapHelper.decodeSampledBitmapFromResource(getResources(), RGCApplication.DEFAULT_BANNER, displayWidth, -1);
                    }
                }


                // Try to place bannerBitmap
                if (bannerBitmap != null) {

                    // Try to place bannerBitmap into Image View
                    if (bannerView != null) {

                        // A decoded bitmap makes a hidden banner view visible again.
                        bannerView.setImageBitmap(bannerBitmap);
                        bannerView.setVisibility(View.VISIBLE);
                    }
                    // if no Image View available, place Bitmap as background drawable into titleView
                    else {


                        Drawable bannerDrawable = new BitmapDrawable(getResources(), bannerBitmap);

                        // setBackground exists only from API 16 (JELLY_BEAN); older devices need
                        // the deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            titleView.setBackgroundDrawable(bannerDrawable);
                        } else {
                            titleView.setBackground(bannerDrawable);
                        }


                        // The title view is resized to the bitmap's pixel size so the background
                        // is shown unscaled.
                        titleView.setLayoutParams(new RelativeLayout.LayoutParams(bannerBitmap.getWidth(), bannerBitmap.getHeight()));

                    }
                }


            }
            // on Fail, hide Image View
            catch (Exception e) {
                // Any failure in loading or placing hides the banner view so no empty space is
                // left.
                if (bannerView != null)
                    bannerView.setVisibility(View.GONE);

                Log.e("MenuScreenActivity", "Failed to load Drawable");
            }
        }
        // If URL String is empty, no service banner is set, so set to default or keep invisible
        else {

            // Without a URL, a DEFAULT_BANNER of 0 hides the banner view; without a banner view
            // the title background is set to the resource, and an id of 0 removes that background.
            if (bannerView != null) {
                if (RGCApplication.DEFAULT_BANNER == 0)
                    bannerView.setVisibility(View.GONE);
                else {

                    bannerView.setImageResource(RGCApplication.DEFAULT_BANNER);
                    bannerView.setVisibility(View.VISIBLE);
                }
            } else
                titleView.setBackgroundResource(RGCApplication.DEFAULT_BANNER);
        }
    }


    /**
     * Without a validity filter, returns the screen's list as is; with one, keeps every
     * unscheduled item and keeps a scheduled tagged item only when it fits the filter.
     */
    private List<MenuItem> getValidMenuItems(MenuScreen menuScreen) {

        if (menuScreen.getValidityFilter() != null) {
            List<MenuItem> result = new LinkedList<MenuItem>();

            for (MenuItem item : menuScreen.getMenuItems()) {
                // Only tagged items with both dates set are tested; everything else passes through
                // unchanged.
                if (item instanceof TaggedMenuItem && isScheduledTmi(item)) {
                    TaggedMenuItem tmi = (TaggedMenuItem) item;

                    // ALL and any other filter value keep the item; CURR needs today inside the
                    // range, and CURR_OR_FUTURE also accepts ranges that start later.
                    switch (menuScreen.getValidityFilter()) {
                        case ALL:
                            result.add(tmi);
                            break;
                        case CURR_OR_FUTURE:
                            if (isTmiCurrentOrFuture(tmi)) {
                                result.add(tmi);
                            }
                            break;
                        case CURR:
                            if (isTmiCurrent(tmi)) {
                                result.add(tmi);
                            }
                            break;
                        default:
                            result.add(tmi);
                    }
                }
                else {
                    result.add(item);
                }
            }

            return result;
        }
        else {
            return menuScreen.getMenuItems();
        }
    }

    /**
     * Both bounds are inclusive: removing the dashes from a yyyy-MM-dd string gives a yyyyMMdd
     * integer, and these compare in the same order as the calendar days.
     */
    private boolean isTmiCurrent(TaggedMenuItem item) {
        int currDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        // A date string that is not digits after removing dashes throws NumberFormatException.
        int from = Integer.parseInt(item.getValidFrom().replace("-", ""));
        int to = Integer.parseInt(item.getValidTo().replace("-", ""));

        if (from <= currDate && currDate <= to)
            return true;
        else
            return false;
    }

    /**
     * True only when the range starts strictly after today; the end date is not read.
     */
    private boolean isTmiFuture(TaggedMenuItem item) {
        int currDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        int from = Integer.parseInt(item.getValidFrom().replace("-", ""));

        if (from > currDate)
            return true;
        else
            return false;
    }

    /**
     * Covers ranges that are running or not yet started, so only ranges already ended fail.
     */
    private boolean isTmiCurrentOrFuture(TaggedMenuItem item) {
        if (isTmiCurrent(item) || isTmiFuture(item)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Both dates must be non-null and non-empty; a tagged item missing either one is treated as
     * unscheduled and kept by any filter.
     */
    private boolean isScheduledTmi(MenuItem item) {
        if (item instanceof TaggedMenuItem) {
            TaggedMenuItem tmi = (TaggedMenuItem)item;

            if (tmi.getValidFrom() != null && !tmi.getValidFrom().equals("") && tmi.getValidTo() != null && !tmi.getValidTo().equals("")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the tapped view to its index in bannerActionsLayout and runs the action at that
     * index in actions.
     */
    protected void findAndDoAction(View v)
    {
        LinearLayout bannerActionsLayout = ((LinearLayout) findViewById(R.id.bannerActionsLayout));
        for (int i = 0; i < bannerActionsLayout.getChildCount(); i++)
        {
            // The index lookup holds only while the layout's children were added in the same order
            // as actions.
            if (bannerActionsLayout.getChildAt(i).equals(v))
            {
                doAction(actions.get(i));
            }
        }
    }

    /**
     * Builds a sectioned adapter for a non-empty category or a flat adapter for an empty one, then
     * attaches and refreshes it on the list view.
     */
    private void loadPlainMenuItems(String category) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {


        // Check if need to switch to Section View or Simple Paging View
        if (category != null && !category.equals(""))
        {


            // A new adapter on each call, so sections from the previous filter do not carry over.
            listAdapter = new SeparatedListAdapter(this);

            // The category must be a key of displayOptionLists; an unknown label yields null and
            // the keySet call below throws.
            groupedListItems = displayOptionLists.get(category);
            // a tap resolves against the sections, not a flat list that the GROUPED style filled
            listItems.clear();


            // Empty sections are collected and removed after the loop, because removing while
            // iterating keySet would throw ConcurrentModificationException.
            List<String> sectionsToBeRemoved = new LinkedList<String>();

            for (String sectionKey : groupedListItems.keySet())
            {
                IconMenuListAdapter sectionAdapter = new IconMenuListAdapter(this, groupedListItems.get(sectionKey));

                // Only non-empty sections become list sections, so no header appears with nothing
                // under it.
                if (groupedListItems.get(sectionKey).size() > 0)
                {



                    ((SeparatedListAdapter) listAdapter).addSection(sectionKey, sectionAdapter);



                }
                else
                {
                    sectionsToBeRemoved.add(sectionKey);
                }
            }

            // The removal changes the inner map held in displayOptionLists, so later taps on this
            // filter find the pruned sections.
            for (String sectionKey : sectionsToBeRemoved)
            {
                groupedListItems.remove(sectionKey);
            }
        }
        else
        {
            // The adapter is created before the items are appended; the notifyDataSetChanged at
            // the end refreshes it once the list is filled.
            listAdapter = createIconMenuScreenAdapter(this, listItems);

            // Appends without clearing, so listItems must be empty on entry, as it is when
            // handleMenuScreenSub calls this.
            for (MenuItem menuItem : menuItems)
            {

                ListItem currentListItem = new ListItem(menuItem,
                        RGCApplication.ITEM_MARKER != null ? RGCApplication.ITEM_MARKER.markMenuItem(menuItem) : false);

                listItems.add(currentListItem);
            }
        }



        menuItemsView.setTextFilterEnabled(true);

        if (RGCApplication.MENU_SCREEN_BACKGROUND_RES > 0) {

            menuItemsView.setBackgroundResource(RGCApplication.MENU_SCREEN_BACKGROUND_RES);
        }

        // Attaching the new adapter replaces whatever the list view showed before, including a
        // previous filter's sections.
        menuItemsView.setAdapter(listAdapter);

        listAdapter.notifyDataSetChanged();



    }


    /**
     * True when any display option has the Calendar type; a null screen or a null option list
     * gives false.
     */
    private boolean isCalendar(MenuScreen menuScreen) {

        List<DisplayOption> list = null;

        if (menuScreen != null) {
            list = menuScreen.getDisplayOptions();

            if (list != null) {
                for (DisplayOption elem : list) {
                    if (elem.getType() == DisplayOption.Type.Calendar) {
                        return true;
                    }
                }
            }
        }
        else {
            return false;
        }
        return false;
    }

    /**
     * Example: three items with two image targets and one other target return false; an empty list
     * also returns false.
     */
    private boolean isGallery(MenuScreen menuScreen) {

        if (menuScreen != null) {

            // Return true if MenuScreen has at least one menuItem and every menuItem targets an ImageScreen
            if (menuScreen.getMenuItems().size() >= 1) {

                for (MenuItem item : menuScreen.getMenuItems()) {
                    if (item.getTarget() instanceof ImageScreen) {
                        // image target, keep checking
                    } else {
                        return false;
                    }
                }

                return true;
            }

            return false;
        }
        else {
            return false;
        }
    }


    /**
     * Compares the layout key case-insensitively, so immoobjmenu also matches; a null screen or
     * key gives false.
     */
    private boolean isImmoObjMenu(Screen screen)
    {
        if (screen != null)
        {
            String layoutKey = screen.getLayoutKey();

            if (layoutKey != null && layoutKey.equalsIgnoreCase("immoObjMenu")) {
                return true;
            }

            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Same test as isImmoObjMenu, for the diamondsObjMenu key.
     */
    private boolean isDiamondsObjMenu(Screen screen) {
        if (screen != null) {
            String layoutKey = screen.getLayoutKey();

            if (layoutKey != null && layoutKey.equalsIgnoreCase("diamondsObjMenu")) {
                return true;
            }

            return false;
        }
        else {
            return false;
        }
    }


    /**
     * Grid adapter over thumbUrls that builds square thumbnail cells; it keeps no item or id data,
     * since taps resolve by position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;


        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * The cell count equals the number of thumbnails, which matches imageUrls when collection
         * did not fail partway.
         */
        public int getCount() {
            return thumbUrls.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Sizes each cell from the current screen width, reuses a recycled cell where possible,
         * and loads its thumbnail through the shared cache-or-web loader.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            int screenWidth = SystemHelper.getScreenDimensions(this.mContext).first;

            int availableWidth = screenWidth - 4; //available views area

            // Four pixels are taken off the width, a third of the rest, less 8 for spacing: a 1080
            // px screen gives (1080 - 4) / 3 - 8 = 358 - 8 = 350 px cells.
            int target = availableWidth/3 - 8;

            // Only new cells get padding, crop and size; recycled cells keep the size they were
            // created with.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setPadding(2, 2, 2, 2);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(target, target));
            } else {
                imageView = (ImageView) convertView;
            }

            ExternalResources externalResources = ExternalResources.getInstance();
            // A recycled cell drops the thumbnail of the item it showed before.
            imageView.setImageDrawable(null);

            // An empty or null thumbnail URL leaves the cell blank after the reset above.
            if (thumbUrls.get(position) != null && !thumbUrls.get(position).equals("")) {



                // The loader is given the application and the webservice credentials; a null
                // result also leaves the cell blank.
                Drawable thumbDrawable = externalResources.drawableFromCacheOrWeb(thumbUrls.get(position), getApplication(),
                        RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD);

                if (thumbDrawable != null) {


                    // Resize Image to tinyness
                    // drawable to bitmap

                    Bitmap thumbBitmap = ((BitmapDrawable) thumbDrawable).getBitmap();

                    // The cast on the line above expects a BitmapDrawable; the bitmap is then
                    // scaled to a square of the cell's side.
                    Bitmap shapedSquareBitmap = (BitmapHelper.scaleBitmapSquare(thumbBitmap, target));

                    imageView.setImageDrawable(new BitmapDrawable(this.mContext.getResources(),  shapedSquareBitmap));
                }
            }

            return imageView;
        }



    }

}
