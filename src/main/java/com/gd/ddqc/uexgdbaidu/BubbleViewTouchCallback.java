/*
 * Declares two touch callbacks, each given the touched MarkItem and its item index.
 */
package com.gd.ddqc.uexgdbaidu;

public interface BubbleViewTouchCallback {
	 void onDetailBubbleTouch(MarkItem markItem, int mItemIndex); 
	 void onYuyueBubbleTouch(MarkItem markItem, int mItemIndex); 
}
