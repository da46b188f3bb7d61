/*
 * Splits an ampersand-separated string into a view fragment name and a map of key=value pairs, and
 * carries them with a key id and a flag as a serializable value object. The one-argument
 * constructor takes the fragment from the first segment, while the two-argument one receives it
 * directly and parses every segment as a pair.
 */
package com.torreren.pojos;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String viewFragment;
	
	private String urlString;
	
	private int keyId;
	private Map<String, String> map=new HashMap<String, String>();
	private boolean isYuyue=false;

	public PushBean(String urlString){
		this.urlString=urlString;
		handUrl();
	}
	
	public PushBean(String viewFragment,String urlString){
		this.viewFragment=viewFragment;
		this.urlString=urlString;
		handDDUrl();
	}
	
	 /**
	  * For example, "home&id=5" gives fragment "home" and {id=5}. Without any '&', viewFragment
	  * stays null and the map stays empty.
	  */
	 private void handUrl(){
		String[] urlArray=urlString.split("&");
		
		if(urlArray.length>1){
			this.setViewFragment(urlArray[0]);
			for(int i=1,len=urlArray.length;i<len;i++){
				// A segment is kept only if splitting on '=' leaves exactly two parts. A repeated
				// key keeps its last value.
				String[] p=urlArray[i].split("=");
				if(p.length==2){
					map.put(p[0], p[1]);
				}
			}
			this.setMap(map);
		}
	 }
	 
	 /**
	  * Unlike handUrl, no segment is taken as the fragment, so "a=1&b=2" yields {a=1, b=2}.
	  */
	 private void handDDUrl(){
		 String[] urlArray=urlString.split("&");
			
			if(urlArray.length>0){
				for(int i=0,len=urlArray.length;i<len;i++){
					String[] p=urlArray[i].split("=");
					if(p.length==2){
						map.put(p[0], p[1]);
					}
				}
				this.setMap(map);
			}
	 }

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public String getViewFragment() {
		return viewFragment;
	}

	public void setViewFragment(String viewFragment) {
		this.viewFragment = viewFragment;
	}

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public boolean isYuyue() {
		return isYuyue;
	}

	public void setYuyue(boolean isYuyue) {
		this.isYuyue = isYuyue;
	}
	
}
