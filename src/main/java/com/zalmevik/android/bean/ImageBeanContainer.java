/*
 * A singleton that caches one list of image entries from DataAccessManager, keyed by the sub-store
 * id of the last keyed request. When Const.ISCOLLAGE is set, the collage images are loaded instead
 * of that sub-store's images.
 */
package com.zalmevik.android.bean;

import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;

import java.util.ArrayList;

public class ImageBeanContainer {
	
	private  static ImageBeanContainer minstance=null;
	public static ImageBeanContainer getImageBeanContainer(){
		if(null==minstance)
		{
			minstance = new ImageBeanContainer(); 
		}
		return minstance;
	}
	
	private ArrayList<ImageDeatilBean> imageDetailBean=null;
	public ArrayList<ImageDeatilBean> getImageDetailBean(String sbstoreId)
	{
		if(null==imageDetailBean)
		{
			
			if(Const.ISCOLLAGE)
				imageDetailBean=(ArrayList<ImageDeatilBean>) DataAccessManager.getCollageImages();
			else
				imageDetailBean=(ArrayList<ImageDeatilBean>) DataAccessManager.getImageDetail(sbstoreId);
			
			System.out.println("image detail loaded");
		}
		else
		{
			// A changed id clears the old list before replacing it, so a caller still holding the
			// previous list sees it emptied.
			if(!mSubStoreId.equals(sbstoreId))
			{
				imageDetailBean.clear();
				
				if(Const.ISCOLLAGE)
					imageDetailBean=(ArrayList<ImageDeatilBean>) DataAccessManager.getCollageImages();
				else
					imageDetailBean=(ArrayList<ImageDeatilBean>) DataAccessManager.getImageDetail(sbstoreId);
				
				
				System.out.println("new image detail loaded");
					
			}
		}
		
		mSubStoreId=sbstoreId;
		return imageDetailBean;
	}
	
	private String mSubStoreId="";
	
	
	/**
	 * Reuses the id remembered from the last keyed call, so an existing list is returned as is;
	 * only an empty cache causes a fetch, and that fetch is always by sub-store id, never collage.
	 */
	public ArrayList<ImageDeatilBean> getImageDetailBean()
	{
		String sbstoreId = mSubStoreId;
		if(null==imageDetailBean)
		{
			imageDetailBean=(ArrayList<ImageDeatilBean>) DataAccessManager.getImageDetail(sbstoreId);
			System.out.println("image detail loaded");
		}
		else
		{
			if(!mSubStoreId.equals(sbstoreId))
			{
				imageDetailBean.clear();
				
				imageDetailBean=(ArrayList<ImageDeatilBean>) DataAccessManager.getImageDetail(sbstoreId);
				System.out.println("new image detail loaded");
					
			}
		}
		
		return imageDetailBean;
	}
	
	/**
	 * Clears the list and drops the singleton, so the next getImageBeanContainer call starts from
	 * an empty cache.
	 */
	public void clearImageBena()
	{
		if(null!=imageDetailBean)
		{
			imageDetailBean.clear();
		}
		minstance = null;
	}
}
