/*
 * Drives a search panel that filters the channel list and, when a result is picked, jumps to that
 * channel in the activity's expandable menu and plays it. init must run first: it binds the panel,
 * the result ListView and the SearchView from the activity layout, and it wires their listeners.
 * Radio_Search shows the panel over the hidden menu and re-runs the current query. Every text
 * change or submit calls searchItem, which rebuilds mSearchList from DataManager.allChannels and
 * installs a fresh SearchAdapter that reads that list. Tapping a result hides the panel, selects
 * the matching group and child in the menu, stores the position in DataManager and starts
 * playback.
 */
package com.dratatix.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.beans.RadioChannelBean;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;

import java.util.ArrayList;

public class RadioSearch implements SearchView.OnQueryTextListener {   
	
	private YuHeRadioMain mActivity;
	
	public  LinearLayout SearchLinearLayout = null;
	
	/**
	 * Set by setSearchViewOnKeyListener to each child it visits, and later passed to showSoftInput
	 * when the centre key is pressed.
	 */
	View EditChild;

	public ListView mListView;
	
	private SearchView mSearchView;
	
	private SearchAdapter mSearchAdapter;
	
	public InputMethodManager imm;
	
	private boolean mSearchViewHasFocus, mListViewHasFocus;
	
	
	/**
	 * Holds the current search results. SearchAdapter and the click listener both read it, so a
	 * clicked row position indexes this list.
	 */
	ArrayList<RadioChannelBean> mSearchList = new ArrayList<RadioChannelBean>();
	
	/**
	 * The menu group and child indexes are taken from the clicked bean's classLogical and
	 * channelLogical fields.
	 */
	int groupPosition;
	
	int childPosition;
	
	int allChannelPosition;
	
	/**
	 * Must run before any other method, because every later call uses the views and adapter bound
	 * here.
	 */
	public void init(YuHeRadioMain activity){
		
		mActivity = activity;
		
		SearchLinearLayout = (LinearLayout)mActivity.findViewById(R.id.radio_search);
		
		mListView = (ListView) mActivity.findViewById(R.id.mListView);
		
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position,
                    long id) {
	            mActivity.expandableListViewMenu.setVisibility(View.VISIBLE);
	    		SearchLinearLayout.setVisibility(View.GONE);
	            
	            groupPosition = mSearchList.get(position).classLogical;
	            childPosition = mSearchList.get(position).channelLogical;
	            
	            // The group is expanded and the child selected so that getSelectedItemPosition
	            // returns the child's flat row index. setSelectionFromTop then scrolls that row to
	            // 160 pixels below the list's top.
	            mActivity.expandableListViewMenu.expandGroup(groupPosition);
	            
	            mActivity.expandableListViewMenu.setSelectedChild(groupPosition, childPosition, true);
	            
	            allChannelPosition=(mActivity.expandableListViewMenu.getSelectedItemPosition());
	            
	            mActivity.expandableListViewMenu.setSelectionFromTop(allChannelPosition, 160);
	            
	            mActivity.expandableListViewMenu.requestFocus();
	            
	            // The indexes are stored in DataManager before toPlay is called.
	            DataManager.setPosition(groupPosition, childPosition);
	            
	            mActivity.toPlay();            
            }
            
        });
        
        mSearchAdapter = new SearchAdapter();
        
        mListView.setAdapter(mSearchAdapter);        
        
        mSearchView = (SearchView) mActivity.findViewById(R.id.mSearchView);       
        imm = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);        
        mSearchView.setOnQueryTextListener(this);
        
        // SearchView keeps its text field nested inside layouts, so the field is found by walking
        // the view tree.
        setSearchViewOnKeyListener(mSearchView, KeyListener);
        
	}
	
	/**
	 * Depth-first walk that descends only into LinearLayout and RelativeLayout children. It gives
	 * the listener to the first AutoCompleteTextView found in a group and then stops scanning that
	 * group. A view that is not a ViewGroup is left untouched.
	 */
	private void setSearchViewOnKeyListener(View view, View.OnKeyListener listener) {
		
		if (view instanceof ViewGroup) {

			ViewGroup vp = (ViewGroup) view;
			int child = vp.getChildCount();
			int i = 0;
			for (; i < child; i++) {
				EditChild = vp.getChildAt(i);
				if(EditChild instanceof LinearLayout || EditChild instanceof RelativeLayout){
					setSearchViewOnKeyListener(EditChild,listener);
				}				 
				if (EditChild instanceof AutoCompleteTextView) {
					EditChild.setOnKeyListener(listener);
					break;
				}
			}
		}
	}
	
	/**
	 * Shows the search panel in place of the hidden menu, starts from the full channel list, and
	 * then reapplies whatever query text is still in the field.
	 */
	public void Radio_Search(YuHeRadioMain activity) {
		
		 mActivity.expandableListViewMenu.setVisibility(View.INVISIBLE);
		 
		 SearchLinearLayout.setVisibility(View.VISIBLE);
		 
		 mSearchList.clear();
		 
		 mSearchList.addAll(DataManager.allChannels);	
		 
		 mSearchAdapter = new SearchAdapter();
		 
		 mListView.setAdapter(mSearchAdapter);
         
		 mSearchView.requestFocus();
		 
		 onQueryTextSubmit(mSearchView.getQuery().toString());
		
	}
	
	/**
	 * listeners of searchView and listView
	 * */

    

    @Override
    public boolean onQueryTextSubmit(String query) {

        searchItem(query);
        
        // Returning true tells SearchView the event is handled, so it takes no default action on
        // submit.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        
        searchItem(newText);
        
        return true;
    }   
    
    /**
     * On key down of DPAD_CENTER, forces the soft keyboard open. Returning false lets the text
     * field still process every key itself.
     */
    View.OnKeyListener KeyListener = new View.OnKeyListener(){
    	
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			int action = event.getAction();
			
			if (action == KeyEvent.ACTION_DOWN) {
				
		        L.e("=====onKey,keyCode=" + keyCode);
		        
		        switch(keyCode){
		        
			        case KeyEvent.KEYCODE_DPAD_CENTER:
			        	
			        	
			        	imm.showSoftInput(EditChild,InputMethodManager.SHOW_FORCED);  
			        	
			        	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);  
			        	
			        	break;
			        	
		        }
		        
			 }
			
				return false;
			
		}
		
      };    
    
    

    
    
    /**
     * search what users input in the searchview
     * @param name
     */
    public void searchItem(String name){
        
    	// Rebuilds the results from DataManager.allChannels in their original order, keeping
    	// channels whose indexOf on the query is not -1. It then swaps in a new adapter so the
    	// list redraws from the first row.
    	mSearchList.clear();
        
        for(int i=0;i<DataManager.allChannels.size();i++){
            
            if(DataManager.allChannels.get(i).indexOf(name) != -1){
             
            	mSearchList.add(DataManager.allChannels.get(i));
                
            }
            
        }
        
        mSearchAdapter = new SearchAdapter();  
        
        mListView.setAdapter(mSearchAdapter); 
        
    }    
    
    /**
     * The obj argument is not read; the current adapter is only told its data is invalid.
     */
    public void updateLayout(Object[] obj) {
        mSearchAdapter.notifyDataSetInvalidated();
    }
    
    /**
     * Reads mSearchList live rather than a copy, so any change to the list shows at the next
     * redraw. Every row reports id 0.
     */
    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(mSearchList != null){
                return mSearchList.size();
            }
            return 0;
            
        }

        @Override
        public Object getItem(int position) {
            if(mSearchList != null){
                return mSearchList.get(position);
            }
            
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The root of the search_item layout is cast straight to a
            // TextView, so that root must be a TextView.
            if(convertView == null){
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.search_item, null);
            }
            
            TextView name = (TextView) convertView;
            
            name.setText(mSearchList.get(position).getText());
            
            return convertView;
        }
        
    }    
    
}
