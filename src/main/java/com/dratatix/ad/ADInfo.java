/*
 * Holds one ad channel's attributes (typeid, typename, title, ver) and an ordered list of its
 * ADItem entries. The list is created empty with the object, so items can be added at once.
 */
package com.dratatix.ad;

import java.util.ArrayList;

public class ADInfo {

	private String typeid;
	private String typename;
	private String title; 
	private String ver;
    private ArrayList<ADItem> itemlist = new ArrayList<ADItem>();
    
    /**
     * Returns the list size after appending, e.g. 1 for the first item.
     */
    public int addItem (ADItem myItem)
    {
        itemlist.add(myItem); // Add the item to the list
        return itemlist.size();
    } 
    
    public ADItem getItem (int location)
    {
        return itemlist.get (location); // Return the item from given location
    }
    
    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<ADItem> getAllItems()
    {
        return itemlist;
    }
    
    public int getItemCount()
    {
        return itemlist.size();
    }

	public String getTypeid() {
		return typeid;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String id) {
		this.ver = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
    
    
}
