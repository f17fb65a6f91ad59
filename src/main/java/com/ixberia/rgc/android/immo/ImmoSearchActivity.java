/*
 * Offers a real-estate search form whose spinners pick country, city, price band, sale or rent,
 * and object type, plus a free-text object number field, and filters the menu items of the
 * contents listed by the handed-over ImmoSearchScreen. Each spinner listener copies its choice
 * into an instance field and into the static SPINNERPOS array, so choices survive a new instance
 * of the activity. The country listener refills the city list from cityMap and re-checks the
 * object type against objTypeMap, whose flags also hide drop-down rows. The search button passes
 * the fields to search4Immo, which ANDs five filters per item and hands a result MenuScreen to
 * MenuScreenActivity through the application object.
 */
package com.ixberia.rgc.android.immo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.MenuScreenActivity;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ImmoSearchActivity extends ActionScreenActivity
{
	/**
	 * Keys looked up in each item's target property map; the lookup is exact, and only the values
	 * are compared case-insensitively.
	 */
	private static final String CITY = "ort";
	private static final String COUNTRY="country";
	private static final String PRICE="price";
	private static final String SEL_TYPE="vermArt";
	private static final String OBJ_TYPE="objTyp";
	private static final String OBJ_KIND="objArt";
	private static final String OBJ_NR="objNr";

	private static final String BUY_NR="priceBuyNr";	

	private Spinner citySpinner;
	private ArrayAdapter<String> cityAdapter;
	private Spinner sellTypeSpinner;
	private ArrayAdapter<CharSequence> sellTypeAdapter;
	private Spinner priceSpinner;
	private ArrayAdapter<CharSequence> priceAdapter;
	private Spinner countrySpinner;
	private ArrayAdapter<CharSequence> countryAdapter;
	private Spinner objSpinner;
	private EditText objNrEdit;
	private ArrayAdapter<String> objTypeAdapter;


	private String country;
	private String city;
	private int priceFrom;
	private int priceTo;
	private int objType;
	/**
	 * The tag is compared case-insensitively with the vermArt property; BOTH turns that filter
	 * off, so its tag is only ever logged.
	 */
	private enum BUY_TYPE {RENT("miete"), BUY("kauf"), BOTH("-");
		private BUY_TYPE(String tag) {
			this.tag=tag;
		}
		private String tag;
		public String getTag() {
			return tag;
		}
	};
	private BUY_TYPE buyType=BUY_TYPE.BOTH;
	/**
	 * Maps a country tag to the city names shown in the city spinner, each list starting with the
	 * "all cities" label so that position 0 means no city filter.
	 */
	private TreeMap<String, List<String>> cityMap;

	/**
	 * Key of the city list shown when no country is chosen; the country spinner maps its position
	 * 0 to this key.
	 */
	private static final String MAP_ALL_KEY="-";


	private ImmoSearchScreen searchScreen;

	/**
	 * Matched against both the objArt and objTyp properties; "reihenhaus" is also in REIHENHAUS,
	 * so such items match object type choices 1 and 5.
	 */
	private static final String[] VILLA={"villa", "villa_landhaus", "landhaus", 
		"chalet", "doppelhaushaelfte", "einfamilienhaus", "reihenhaus", "mehrfamilienhaus",
		"zweifamilienhaus"};
	private static final String[] FINCA={"ind32Schl9", "finca"};
	private static final String[] BAUERNHAUS={"bauernhaus"};
	private static final String[] STADTHAUS={"stadthaus"};
	private static final String[] REIHENHAUS={"reihenhaus"};
	private static final String[] WOHNUNG={"wohnung", "apartment", "penthouse", "dachgeschoss", 
		"eigentumswohnung"};
	private static final String[] GRUNDSTUECK={"grundstueck", "grund"};
	private static final String[] SONDER={"ind35Schl10", "sonderobjekt", "sonder",
		"land_forstwirtschaft"};
	/**
	 * Index-aligned with the country spinner strings: position n of the spinner selects
	 * country_tags[n].
	 */
	private String[] country_tags;
	/**
	 * Static, so it outlives the instance; indices are 0 country, 1 city, 2 object type, 3 price,
	 * 4 sale or rent.
	 */
	private static int[] SPINNERPOS={0, 0, 0, 0, 0};




	private void printSelection()
	{
		Log.i(getClass().toString(), "Country: "+country+" | City: "+city+" | priceFrom: "+priceFrom+
				" | priceTo: "+priceTo+" | buyType: "+buyType.getTag()+" | objType: "+objType);
	}

	/**
	 * Maps 1 to true and every other value, 0 or 2 alike, to false; for example {1,0,2} gives
	 * {true,false,false}.
	 */
	private Boolean[] fromIntToBoolArray(int[] array)
	{
		Boolean[] result=new Boolean[array.length];
		for(int i=0; i<array.length; i++)
		{
			if(array[i]==1)
				result[i]=true;
			else
				result[i]=false;
		}
		return result;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analyzer.getInstance().onActivityStart(this, searchScreen);
	}
	/**
	 * citySearchMap maps a displayed city name to the regex matched against the ort property;
	 * objTypeMap maps a country tag to per-position flags of the object type spinner.
	 */
	private Map<String, String> citySearchMap;
	private Map<String, Boolean[]> objTypeMap;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		int spinnerLayout = R.layout.immo_spinner_textview;
		int dropDownLayout = R.layout.immo_spinner_item;
		
		// Inflated through the parent activity's inflater; the parent is also cast to
		// ActivityStack when results are opened.
		LayoutInflater localLI=LayoutInflater.from(getParent());
		View view=localLI.inflate(R.layout.immo_search, null);
		setContentView(view);
		// When the application status is true, the labels turn white and the container black;
		// otherwise the container stays white.
		boolean bgMode=((RGCApplication)getApplication()).getStatus();
		
		int containerBG=Color.WHITE;
		if(bgMode)
		{
			((TextView)findViewById(R.id.immo_search_text_county)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.immo_search_text_city)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.immo_search_text_price)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.immo_search_text_buy_rent)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.immo_search_text_obj_type)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.immo_search_text_obj_nr)).setTextColor(Color.WHITE);
			containerBG=Color.BLACK;

		}
		
		// Countries tagged "esp" and "aut" (case-insensitive) get their own availability arrays;
		// every other tag uses the shared "all" array.
		country_tags=getResources().getStringArray(R.array.immo_search_countries_tags);
		objTypeMap=new TreeMap<String, Boolean[]>();
		for(String currTag:country_tags)
		{
			int typeIntArrayID=R.array.immo_search_types_all;
			if(currTag.equalsIgnoreCase("esp"))
			{
				typeIntArrayID=R.array.immo_search_types_esp;
			}
			else if(currTag.equalsIgnoreCase("aut"))
			{
				typeIntArrayID=R.array.immo_search_types_aut;
			}
			objTypeMap.put(currTag, fromIntToBoolArray(getResources().getIntArray(typeIntArrayID)));
		}
		
		Drawable d=  getResources().getDrawable(R.drawable.searchbg);
		// An alpha of 50 out of 255 keeps the background image faint behind the form.
		d.setAlpha(50);
		View container = (View)findViewById(R.id.immo_search_container);
		View bgView = (View)findViewById(R.id.scrollView);
		container.setBackgroundColor(containerBG);
		bgView.setBackgroundDrawable(d);
		
		acc=(RGCApplication)(getApplicationContext());

		searchScreen=null;
		// Data handed over by the previous screen; anything other than an ImmoSearchScreen leaves
		// searchScreen null and the title unset.
		if(acc.getNextActivityData()!=null && acc.getNextActivityData() instanceof ImmoSearchScreen)
			searchScreen=(ImmoSearchScreen) acc.getNextActivityData();
		
		initNavbar();

		if(searchScreen==null)
			Log.i(getClass().toString(), "searchScreen == null");
		
		Map<String, Collection<String>> uniqueCityMap=getUniqueCitiesFromXML();
		citySpinner=(Spinner) findViewById(R.id.city_spinner);
		countrySpinner=(Spinner) findViewById(R.id.country_spinner);
		objSpinner=(Spinner) findViewById(R.id.type_spinner);
		priceSpinner=(Spinner) findViewById(R.id.price_spinner);
		sellTypeSpinner=(Spinner) findViewById(R.id.buy_rent_spinner);
		objNrEdit=(EditText) findViewById(R.id.obj_nr_edit);

		countryAdapter= ArrayAdapter.createFromResource(this, R.array.immo_search_countries_strings, 
				spinnerLayout);
		countryAdapter.setDropDownViewResource(dropDownLayout);
		countrySpinner.setAdapter(countryAdapter);
		
		// Each country list gets one extra slot for the "all cities" label, which always sits at
		// position 0.
		cityMap
			= new TreeMap<String, List<String>>();
		for(Map.Entry<String, Collection<String>> entry:uniqueCityMap.entrySet())
		{
			List<String> cities=new ArrayList<String>(entry.getValue().size()+1);
			cities.add(getString(R.string.immo_search_all_cities));
			cities.addAll(entry.getValue());
			cityMap.put(entry.getKey(), cities);
		}

		// The list under the "-" key must exist, or the ArrayList constructor receives null and
		// throws; a copy is used because the adapter is later cleared and refilled.
		cityAdapter= new ArrayAdapter<String>(this, spinnerLayout, 
				new ArrayList<String>(cityMap.get(MAP_ALL_KEY)));

		cityAdapter.setDropDownViewResource(dropDownLayout);
		citySpinner.setAdapter(cityAdapter);
		
		objTypeAdapter=new ArrayAdapter<String>(this, spinnerLayout, getResources().
				getStringArray(R.array.immo_search_types_strings))
		{
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View hiddenRow = null;
				// With no country chosen every row is shown; otherwise a row whose flag is false
				// is replaced by a zero-height, GONE view, so it stays in the list but cannot be
				// seen.
				if(ImmoSearchActivity.this.country!=null)
				{
					Boolean[] offeredTypes=objTypeMap.get(ImmoSearchActivity.this.country);
					// A country missing from objTypeMap shows every row; the flag array must be at
					// least as long as the type strings or indexing throws.
					if(offeredTypes==null || offeredTypes[position])
						return super.getDropDownView(position, null, parent);
					else
					{
						// Hide object types not available for the selected country
						TextView v=new TextView(getContext());
						v.setHeight(0);
						v.setVisibility(View.GONE);
						hiddenRow=v;
					}
				}
				else
					return super.getDropDownView(position, null, parent);
				return hiddenRow;
			}
			
		};
		objTypeAdapter.setDropDownViewResource(dropDownLayout);
		objSpinner.setAdapter(objTypeAdapter);		
		
		priceAdapter= ArrayAdapter.createFromResource(this, R.array.immo_search_prices_string, spinnerLayout);
		priceAdapter.setDropDownViewResource(dropDownLayout);
		priceSpinner.setAdapter(priceAdapter);

		sellTypeAdapter= ArrayAdapter.createFromResource(this, R.array.immo_search_buy_rent_strings, spinnerLayout);
		sellTypeAdapter.setDropDownViewResource(dropDownLayout);
		sellTypeSpinner.setAdapter(sellTypeAdapter);
		
		Button searchButton =(Button) findViewById(R.id.immo_search_button);
		searchButton.setBackgroundResource(RGCApplication.RES_BUTTON);
		if(RGCApplication.RES_BUTTON_TEXT_COLOR!=0)
			searchButton.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
		
		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				// Reads whatever the listeners last stored in the fields, so the search reflects
				// the latest spinner callbacks.
				String objNr=objNrEdit.getText().toString();
				search4Immo(objNr, country, city, priceFrom, priceTo, buyType, objType);
			}
		});

		objSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				objType=position;
				SPINNERPOS[2]=position;
				printSelection();
			}
			public void onNothingSelected(AdapterView<?> parent) {
				objType=0;
				SPINNERPOS[2]=0;
			}
		});
		sellTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) 
			{
				SPINNERPOS[4]=position;
				// Position 1 is buy and 2 is rent; rent disables the price spinner and resets it
				// to 0, which clears the price range through its own listener.
				switch(position)
				{
				case 1: buyType=BUY_TYPE.BUY;
						priceSpinner.setEnabled(true);break;
				case 2:	buyType=BUY_TYPE.RENT; 
						priceSpinner.setEnabled(false);
						priceSpinner.setSelection(0, true);break;
				default:buyType=BUY_TYPE.BOTH;
						priceSpinner.setEnabled(true);
				}
				printSelection();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				buyType=BUY_TYPE.BOTH;
				SPINNERPOS[4]=0;
			}
		});
		
		priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Band boundaries: spinner position p (p > 0) covers prices[p-1] to prices[p], so this
			// array needs at least as many entries as the price strings.
			int[] prices=getResources().getIntArray(R.array.immo_search_prices_int);
			
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SPINNERPOS[3]=position;
				if(position==0)
				{
					// -1 marks "any price"; search4Immo skips the price filter when priceFrom is
					// negative.
					priceFrom=-1;
					priceTo=-1;
				}
				else
				{
					// For example, with boundaries {0, 100000, 200000}, position 2 gives priceFrom
					// 100000 and priceTo 200000.
					priceFrom=prices[position-1];
					priceTo=prices[position];
				}
				printSelection();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				priceFrom=-1;
				priceTo=-1;		
				SPINNERPOS[3]=0;
			}
		});
		
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			private boolean first=true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) 
			{
				// The first callback reapplies the stored city instead of recording the current
				// position, so the reset to 0 made while the country is being restored does not
				// wipe the saved city.
				if(first)
				{
					// Restore the previously chosen city on the first callback
					citySpinner.setSelection(SPINNERPOS[1], false);
					first=false;
				}
				else
				{
					SPINNERPOS[1]=position;
				}							
								
				if(position==0)
					city=null;
				else{
					city=cityAdapter.getItem(position);
				}
				printSelection();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				city=null;
				SPINNERPOS[1]=0;
			}
		});
		
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The city list is rebuilt for the chosen country; position 0 uses the "-" list,
				// and any other position uses country_tags[position], which must have an entry in
				// cityMap.
				cityAdapter.clear();
				SPINNERPOS[0]=position;
				List<String> toadd;
				if(position==0)
				{
					country=null;
					toadd= cityMap.get(MAP_ALL_KEY);
				}
				else
				{
					country=country_tags[position];
					toadd=cityMap.get(country_tags[position]);
				}
				for(String currCity:toadd){
					cityAdapter.add(currCity);
				}
				// Resetting the city to position 0 clears the city filter, because the old city
				// may not belong to the new country.
				citySpinner.setSelection(0, true);
				cityAdapter.notifyDataSetChanged();
				
				// If the stored object type is hidden for the new country, the object spinner
				// falls back to 0; the notify then re-renders the drop-down with the new country's
				// flags.
				int objTypePos=SPINNERPOS[2];
				if(country!=null)
				{
					if(!objTypeMap.get(country)[objTypePos])
					{
						objSpinner.setSelection(0, true);
					}
				}
				
				objTypeAdapter.notifyDataSetChanged();
				printSelection();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				country=null;
				SPINNERPOS[0]=0;
			}
		});
		
		
		// The listeners are already registered, so these selections fire them and rebuild the
		// fields; the city is restored by its own listener after the country refill.
		setToPreviousSpinnerPositions();
		
		printSelection();
	}
	
	private void initNavbar() {
		TextView navbarText=(TextView)findViewById(R.id.navbarTitle);
		if (searchScreen != null && searchScreen.getTitle() != null){
			navbarText.setText(searchScreen.getTitle());
		}
		
		if(RGCApplication.NAVBAR_BACKGROUND_RES>0)
			navbarText.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		
		if(RGCApplication.FONT_NAVBAR!=null && !RGCApplication.FONT_NAVBAR.equals(""))
			navbarText.setTypeface(Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR));
	}
	
	protected void setToPreviousSpinnerPositions()
	{
		// A stored position is applied only if it is within the current item count, so a shorter
		// resource list cannot cause an out-of-range selection.
		if(SPINNERPOS[0]<countrySpinner.getCount())
			countrySpinner.setSelection(SPINNERPOS[0], false);
		if(SPINNERPOS[2]<objSpinner.getCount())
			objSpinner.setSelection(SPINNERPOS[2]);
		if(SPINNERPOS[3]<priceSpinner.getCount())
			priceSpinner.setSelection(SPINNERPOS[3]);
		if(SPINNERPOS[4]<sellTypeSpinner.getCount())
			sellTypeSpinner.setSelection(SPINNERPOS[4]);
	}

	protected void search4Immo(String objNr, String country, String city, 
			int priceFrom, int priceTo, BUY_TYPE buyType, int objectTypeIndex)
	{
		List<MenuItem> results=new LinkedList<MenuItem>();
		// A non-empty object number is lowercased once, so each item only needs its own ID
		// lowercased for the case-insensitive substring test.
		boolean searchByObjNr=(objNr!=null && objNr.length()>0);
		if(searchByObjNr)
			objNr=objNr.toLowerCase();
		for(String currContentKey : searchScreen.getContentIds())
		{
			Content currContent=acc.getAppContents().get(currContentKey);
			if(currContent==null)
			{
				Log.i(getClass().toString(), "content: "+currContentKey+" == null");
				continue;
			}
			else{
				Log.i(getClass().toString(), "Searching content: "+currContentKey);
				
				List<MenuItem> currItems=((MenuScreen)currContent.getScreen()).getMenuItems();
				for(MenuItem currItem:currItems)
				{
					Map<String, Object> props=currItem.getTarget().getProperties();
					boolean includeItem=true;
					// Each slot starts true, so a criterion left unset never excludes an item; in
					// object number mode only slot 0 is used.
					boolean[] filters=new boolean[]{true, true, true, true, true};//Country, City, Price, Sell_type, Obj-Type

					// A search by object number ignores every other criterion. Matching is a
					// case-insensitive substring test; an item without a number never matches.
					if(searchByObjNr)
					{
						String currID=(String) props.get(OBJ_NR);
						if(currID!=null)
						{
							//ID
							currID=currID.toLowerCase();
							filters[0]=(currID!=null && currID.contains(objNr));
							if(filters[0])
								Log.i(getClass().toString(), "id: "+props);
						}
						else
							filters[0]=false;
					}
					else
					{
						// An empty or null country means no country filter; otherwise the country
						// property must equal it, ignoring case.
						if (country != null && country.length()>0 ) {
							String currCountry = (String) props.get(COUNTRY);
							filters[0] = (currCountry != null && currCountry.equalsIgnoreCase(country));
						}

						// The displayed city name is turned into its regex, and String.matches
						// requires the whole ort value to match it, not just a part.
						if (city != null && city.length()>0) {
							//City
							String currCity = (String) props.get(CITY);
							String currCityTag=citySearchMap.get(city);
							filters[1]= currCity!=null && currCity.matches(currCityTag);
						}

						// The price must be positive and within the band inclusively; an item with
						// no price number keeps the filter true.
						if (priceFrom >= 0) {
							//Price
							String currPriceStr = (String) props.get(BUY_NR);
							if(currPriceStr!=null) {
								try {
									int currPrice = Integer.parseInt(currPriceStr);
									filters[2] = (currPrice> 0 && currPrice >= priceFrom && currPrice <= priceTo);
								}
								catch (NumberFormatException nfe) {
									Log.w(getClass().toString(), "Error in search4Immo", nfe);
								}
							}
						}

						// Items without a vermArt property pass; otherwise the value must equal
						// "kauf" or "miete" ignoring case.
						if (buyType != BUY_TYPE.BOTH) 
						{
							//Sell-Type
							String sell_type=((String) props.get(SEL_TYPE));
							if(sell_type!=null)
							{
								filters[3]=sell_type.equalsIgnoreCase(buyType.getTag());									
								Log.i("Miete", ""+filters[3]);
							}
						}

						String typeKind=(String) props.get(OBJ_KIND);
						String typeType=(String) props.get(OBJ_TYPE);
						// The index is the object type spinner position: 0 and any unknown index
						// accept every item, 2 uses the finca rule and 8 the catch-all
						// special-object rule.
						switch (objectTypeIndex) {
							case 1: filters[4]=isObjectType(typeKind, typeType, VILLA);break;
							case 2: filters[4]=isFinca(typeKind, typeType, (String) props.get(COUNTRY));break;
							case 3: filters[4]=isObjectType(typeKind, typeType, BAUERNHAUS);break;
							case 4: filters[4]=isObjectType(typeKind, typeType, STADTHAUS);break;
							case 5: filters[4]=isObjectType(typeKind, typeType, REIHENHAUS);break;
							case 6: filters[4]=isObjectType(typeKind, typeType, WOHNUNG);break;
							case 7: filters[4]=isObjectType(typeKind, typeType, GRUNDSTUECK);break;
							case 8: filters[4]=isSonderObjekt(typeKind, typeType);break;
							default: filters[4]=true;
						}
					}
					
					// An item is included only if all five filters are true; the loop stops at the
					// first false one.
					includeItem=true;
					for(boolean curr:filters)
					{
						if(!curr)
						{
							includeItem=false;
							break;
						}
					}
					if(includeItem)
					{
						results.add(currItem);
					}
				}
			}
		}

		// A non-empty result becomes a new MenuScreen left on the application object, where the
		// next activity started through the parent stack can pick it up.
		if(results.isEmpty())
			Toast.makeText(this, R.string.immo_no_results_found, Toast.LENGTH_SHORT).show();
		else
		{
			MenuScreen menuScreen=new MenuScreen();
			menuScreen.setTitle("Suchergebnisse");
			menuScreen.setLayoutKey("immoObjMenu");
			menuScreen.getMenuItems().addAll(results);
			acc.setNextActivityData(menuScreen);
			Toast.makeText(ImmoSearchActivity.this, getString(R.string.immo_results_found)+
					results.size(), Toast.LENGTH_SHORT).show();
			makeCustomIntent(new Intent(),(ActivityStack)getParent(), MenuScreenActivity.class);
		}
	}

	/**
	 * Besides the finca tags, "landhaus" also counts as a finca, but only when the item's country
	 * equals the third country tag, ignoring case.
	 */
	private boolean isFinca(String typeKind, String typeType,String currCountry) {
		boolean result=isObjectType(typeKind, typeType,FINCA);
		if(!result && currCountry!=null)
		{
			String[] arr=getResources().getStringArray(R.array.immo_search_countries_tags);
			if(currCountry.equalsIgnoreCase(arr[2]))
			{				
				if((typeKind!=null && typeKind.equalsIgnoreCase("landhaus"))
						|| (typeType!=null && typeType.equalsIgnoreCase("landhaus")))
				{
					result=true;
				}
			}
		}
		return result;
	}

	/**
	 * True if either property equals any tag, ignoring case; a null property is skipped, so two
	 * nulls never match.
	 */
	private boolean isObjectType(String typeKind, String typeType, String[] filterTags)
	{
		boolean hasTypeKind=typeKind!=null;
		boolean hasTypeType=typeType!=null;
		for(String curr:filterTags)
		{
			if((hasTypeKind && typeKind.equalsIgnoreCase(curr))
					|| (hasTypeType && typeType.equalsIgnoreCase(curr)))
			{
				return true;
			}
		}
		return false;
	}

	// Special objects: explicitly tagged, or matching none of the other categories
	private boolean isSonderObjekt(String typeKind, String typeType)
	{
		// Items tagged as special match at once; otherwise an item matches only when it fits none
		// of the other seven lists, so items with no type properties also land here.
		boolean result=isObjectType(typeKind, typeType, SONDER);
		if(result)
			return true;
		result=!isObjectType(typeKind, typeType, VILLA);
		if(result)
			result=!isObjectType(typeKind, typeType, FINCA);
		if(result)
			result=!isObjectType(typeKind, typeType, BAUERNHAUS);
		if(result)
			result=!isObjectType(typeKind, typeType, STADTHAUS);
		if(result)
			result=!isObjectType(typeKind, typeType, REIHENHAUS);
		if(result)
			result=!isObjectType(typeKind, typeType, WOHNUNG);
		if(result)
			result=!isObjectType(typeKind, typeType, GRUNDSTUECK);
		return result;
	}

	/**
	 * Groups the city property by country, then drops every city that ImmoCityComparator rates
	 * equal to another entry of its country; both entries of such a pair are left out, and the
	 * survivors are also gathered under "-".
	 */
	protected Map<String, Set<String>> getUniqueCitiesFromProperties()
	{
		Map<String,Set<String>> res=getUniqueValues4Property(CITY, COUNTRY, null, false, null);
		ImmoCityComparator comparator=new ImmoCityComparator();

		Map<String,Set<String>> filtered=new TreeMap<String, Set<String>>();
		filtered.put(MAP_ALL_KEY, new TreeSet<String>());
		for(String k: res.keySet())
		{
			Set<String> set2filter=res.get(k);
			filtered.put(k, new TreeSet<String>());
			for(String curr:set2filter){
				Set<String> toadd=filtered.get(k);
				boolean include=true;
				for(String curr2:set2filter)
				{
					// Identity comparison skips only the entry itself, because the elements of a
					// set are distinct objects.
					if(curr!=curr2)
					{
						if(comparator.compare(curr, curr2)==0)
						{
							include=false;
							break;
						}
					}
				}
				if(include){
					toadd.add(curr);
					filtered.get(MAP_ALL_KEY).add(curr);
				}
			}
		}
		return filtered;
	}
	
	/**
	 * Builds the country-to-cities map from three index-aligned string arrays: city names, their
	 * country tags and their search regexes.
	 */
	protected Map<String, Collection<String>> getUniqueCitiesFromXML()
	{
		Map<String,Collection<String>> res=new TreeMap<String, Collection<String>>();
		for(String currTag:country_tags)	
			res.put(currTag, new ArrayList<String>());

		
		String[] cityArr=getResources().getStringArray(R.array.immo_search_city_strings);
		String[] cityCountryTags=getResources().getStringArray(R.array.immo_search_city_countries);
		String[] cityRegex=getResources().getStringArray(R.array.immo_search_city_search_regex);
		Log.i(getClass().toString(), "cityArr "+cityArr.length);
		Log.i(getClass().toString(), "cityCountryTags "+cityCountryTags.length);
		// The cities of every entry are also added to the list under the first country tag, which
		// therefore serves as the all-cities list.
		Collection<String> allCities=res.get(country_tags[0]);
		citySearchMap=new TreeMap<String, String>();
		
		for(int i=0; i<cityArr.length; i++){
			// A city whose tag matches no country still goes into the all-cities list; a repeated
			// city name overwrites the earlier regex.
			Collection<String> countryCities =res.get(cityCountryTags[i]);
			if(countryCities!=null)
			{
				countryCities.add(cityArr[i]);
			}
			allCities.add(cityArr[i]);//all
			citySearchMap.put(cityArr[i], cityRegex[i]);
		}
		
		return res;
		
	}

	/**
	 * Collects the distinct values of one property per value of a grouping property, in TreeSets
	 * ordered by the optional comparator, with an optional combined set under "-".
	 */
	protected Map<String,Set<String>> getUniqueValues4Property(String propertyID, final String group, 
			Map<String,Set<String>> groups, boolean generateAllkey, Comparator<String> comparator)
	{
		if(groups==null)
			groups=new TreeMap<String, Set<String>>();
		
		boolean useComparator=(comparator!=null);
		
		if(generateAllkey){
			if(useComparator)
				groups.put(MAP_ALL_KEY, new TreeSet<String>(comparator));
			else
				groups.put(MAP_ALL_KEY, new TreeSet<String>());
		}
		
		String[] contents=searchScreen.getContentIds();
		for(String currContentKey:contents)
		{	
			Content currContent=acc.getAppContents().get(currContentKey);
			if(currContent==null)
			{
				Log.i(getClass().toString(), "content: "+currContentKey+" == null");
				continue;
			}

			List<MenuItem> currItems=((MenuScreen)currContent.getScreen()).getMenuItems();
			for(MenuItem currItem:currItems)
			{
				Map<String, Object> props=currItem.getTarget().getProperties();
				if(props==null){
					Log.i(getClass().toString(), "No props for: "+currItem.getLabel());
					continue;
				}

				String value = (String) props.get(propertyID);
				String groupKey=(String) props.get(group);
				// Items lacking either property are skipped; group keys are trimmed and lowercased
				// so " ESP" and "esp" share one set.
				if(groupKey!=null && value!=null)
				{
					groupKey=groupKey.trim().toLowerCase();
					Set<String> groupValues=groups.get(groupKey);
					if(groupValues==null)
					{
						if(useComparator)
							groupValues=new TreeSet<String>(comparator);
						else
							groupValues=new TreeSet<String>();

						groups.put(groupKey, groupValues);
					}
					groupValues.add(value);

					if(generateAllkey)
						groups.get(MAP_ALL_KEY).add(value);
				}
			}
		}
		return groups;
	}
}
