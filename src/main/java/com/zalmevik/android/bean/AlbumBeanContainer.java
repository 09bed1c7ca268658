/*
 * A lazily created singleton that caches one album list from DataAccessManager, holding either the
 * own-claim albums or the general claim albums.
 */
package com.zalmevik.android.bean;

import com.zalmevik.android.communicationhandler.DataAccessManager;

import java.util.ArrayList;

public class AlbumBeanContainer{
	
	private static AlbumBeanContainer minstance=null;
	public static AlbumBeanContainer getAlbumBenaContainer(){
		if(null==minstance)
		{
			minstance = new AlbumBeanContainer(); 
		}
		return minstance;
	}
	
	private ArrayList<AlbumDetailBean> albumBean=null;
	private boolean isMyalbum;
	public ArrayList<AlbumDetailBean> getAlbumBean(boolean ismyalbum)
	{
		if(null==albumBean)
		{
			if(ismyalbum)
			{
				albumBean=(ArrayList<AlbumDetailBean>)DataAccessManager.getMyClaimAlbumDetail();
			}
			else
			{
		
				albumBean=(ArrayList<AlbumDetailBean>)DataAccessManager.getClaimAlbumDetail();
			}
			
			System.out.println("album detail loaded");
		}
		else 
		{
			// A cached list is reused while the flag matches the previous call; switching the flag
			// either way replaces it with a fresh fetch.
			if(isMyalbum != ismyalbum)
			{
				if(ismyalbum)
					albumBean=(ArrayList<AlbumDetailBean>)DataAccessManager.getMyClaimAlbumDetail();
				else
					albumBean=(ArrayList<AlbumDetailBean>)DataAccessManager.getClaimAlbumDetail();
			
				System.out.println("album detail loaded");
			}
			
		}
		
		isMyalbum=ismyalbum;
		
		
		return albumBean;
	}
	private String mSubStoreName="";
	
	

	/**
	 * Empties the list and drops the singleton, so the next getAlbumBenaContainer call builds an
	 * unloaded instance.
	 */
	public void clearAlbumContainerInstance()
	{
		if(null!=albumBean)
		{
			albumBean.clear();
		}
		minstance = null;
	}
	
}
