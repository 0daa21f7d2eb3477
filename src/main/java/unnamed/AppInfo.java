/*
 * Holds one application entry built from the downloaded list: icon, name, package id, new flag and
 * an optional JSON array of detail objects. The icon is read through an image cache under the
 * directory given to setDirectory, so setDirectory must be called before loadIcon.
 */
package unnamed;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;

public class AppInfo {
	private Bitmap icon = null;
	private String name = null;
	private boolean newApp;
	private String packageId;
	private JSONArray details;
	private String directory;

	public void setDirectory(String directory){
		this.directory = directory;
	}
	public boolean isNewApp() {
		return newApp;
	}

	public void setNewApp(boolean newApp) {
		this.newApp = newApp;
	}
	/**
	 * @return the icon
	 */
	public Bitmap getIcon() {
		return icon;
	}

	public void loadIcon(String url){
		ImageCache ic = new ImageCache(this.directory+"/katkuti");
		icon= ic.getBitmap(url);
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setDetails(JSONArray details) {
		this.details = details;
	}

	/**
	 * Returns the key's value from the first entry that is an object holding the key; an entry
	 * that is not an object or lacks the key throws JSONException, which is printed, and the scan
	 * goes on. Null when details is unset or no entry matches.
	 */
	public String getDetail(String key ){
		String det=null;

		if(details==null){
			det = null;
		}else{
			for(int i=0;i<details.length();i++){
				try {
					if(details.getJSONObject(i).optString(key)!=null){
						det = details.getJSONObject(i).getString(key);
						return det;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return det;
	}
}
