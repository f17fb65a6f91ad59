/*
 * Keeps a static, process-wide pool of drawables and hands one out at random on request.
 */
package com.ixberia.rgc.android.quiz;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RandomDrawableSelector {
	
	/**
	 * Shared by all callers and never cleared here; duplicates are allowed, so a drawable added
	 * twice is twice as likely to be picked.
	 */
	private static List<Drawable> drawables = new LinkedList<Drawable>();
	
	private RandomDrawableSelector() {
		
	}
	
	/**
	 * The drawable is resolved when it is added, so the pool holds drawables, not ids.
	 */
	public static void addDrawable(int resId, Context context){
		drawables.add(context.getResources().getDrawable(resId));		
	}
	
	public static void addDrawable(Drawable drawable){
		drawables.add(drawable);		
	}
	
	/**
	 * Returns null for an empty pool. Otherwise a new Random, seeded with the current
	 * milliseconds, picks an index below the size; with three drawables that is 0, 1 or 2.
	 */
	public static Drawable returnRandomDrawable(){
		if (drawables.isEmpty()){
			return null;
		}
		final Random random =  new Random(new Date().getTime());
		
		final int chosen = random.nextInt(drawables.size());
		return drawables.get(chosen);
	}
 
}
