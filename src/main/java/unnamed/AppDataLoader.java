package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataLoader {


	/**
	 * Returns the app list from a cache file, refetching from url when the cache is empty or older
	 * than four days. Throws when no usable data remains.
	 */
	public static ArrayList<AppInfo> loadAppInfos(String url,String directory)throws Exception{
		String data = "";
		ArrayList<AppInfo> listOfApps = null;

		Log.i("in retrieveAppsData","");

		File file = new File(directory);
		file.mkdirs();

		String fileName = directory+"/applicationsData.txt";
		String lastTimeUpdate = directory+"/lastTimeUpdate.txt";
		long currentTime = System.currentTimeMillis();
		long oldTime = 0;

		/* Read the cached data and the time of its last update if they exist */
			File f = new File(lastTimeUpdate);
			if(f.exists()){
				// A lastTimeUpdate file that is empty or not a number makes this throw out of the
				// whole load.
				oldTime = Long.valueOf(readTextFile(lastTimeUpdate));
			}

			File dataFile = new File(fileName);

			if(dataFile.exists()){
				data = readTextFile(fileName);
			}

			//if too large a difference then fetch new data
			if (data == null || "null".equalsIgnoreCase(data) || data.isEmpty() || ( (currentTime-oldTime) > (24l*3600*1000*4))) {
				Log.i("refreshing data", "started");
				//fetch data from server
				String tempData = fetchAppsJson(url);
				if(tempData==null || tempData.isEmpty() || "null".equalsIgnoreCase(tempData)){
					// keep the old data
				}else{
					try {
						//download images and then put the load the tempData into data
						downloadIcons(tempData, directory);

						Log.i("refreshing data", "finished");

						//save data
						writeTextFile(fileName, tempData);
						writeTextFile(lastTimeUpdate, Long.toString(currentTime));
						data = tempData;
					} catch (Exception e) {
						Log.e("refreshing data", "failed to download and store new images, will use old if still available",e);
						//failure to download the images, abroting new data to avoid using new data without images
					}
				}

			}

			// With no data, both cache files are removed so the next call refetches at once.
			if (data == null || "null".equalsIgnoreCase(data) || data.isEmpty()) {
				(new File(fileName)).delete();
				(new File(lastTimeUpdate)).delete();
				throw new Exception("Failed to retrieve applications data from server");
			}

			listOfApps = new ArrayList<AppInfo>();
			JSONArray appsJson = new JSONArray(data);
			int size = appsJson.length();
			for (int i = 0; i < size; i++) {
				AppInfo appInfo = new AppInfo();
				appInfo.setDirectory(directory);
				/* create an object from app item information */
				JSONObject item = appsJson.getJSONObject(i);
				/* Store information into objects for use */
				appInfo.loadIcon(item
						.getString("small_application_icon"));
				appInfo.setName(item.getString("application_name"));

				if(item.getString("application_name")!=null && !"null".equalsIgnoreCase(item.getString("application_name"))){
					try{
						appInfo.setDetails(new JSONArray (item.getString("application_name")));
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				appInfo.setPackageId(item.getString("packageId"));
				appInfo.setNewApp((Integer.parseInt(item.getString("is_new")) == 1) ? true : false);
				listOfApps.add(appInfo);
			}

		return listOfApps;

	}

	/**
	 * Joins the response lines with no line breaks and URL-decodes the whole body. A non-200
	 * status returns "FAILED", which later fails JSON parsing; a thrown error returns "".
	 */
	public static String fetchAppsJson(String url) {

	    String data = "";
		try {
			URL uURL = new URL(url);
			HttpURLConnection uHttpCon = (HttpURLConnection) uURL.openConnection();

			uHttpCon.setRequestProperty("Accept", "application/json");
			uHttpCon.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (uHttpCon.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(uHttpCon.getInputStream()));
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {
	            	/* Read each line and append it to one string */
	                data += inputLine;
	            }
	            in.close();
	            uHttpCon.disconnect();

	            System.out.print(data);

	            data = URLDecoder.decode(data, "UTF-8");

	            return data;
			} else {
				data = "FAILED";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Overwrites the file's contents; returns false on any IO error.
	 */
	public static Boolean writeTextFile(String filePath, String sBody) {

		try {
			// Create a new File
			File file = new File(filePath);

			if (!file.exists()) {
				// Create the File
				file.createNewFile();
			}

			// Create a FileWriter
			FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());

			// Create a BufferedWriter
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

			// Write content to the File
            bufferedWriter.write(sBody);
            // Close the Writer
            bufferedWriter.close();
            Log.d("Suceess", "Sucess");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
		return false;
    }

	/**
	 * Line breaks are dropped when joining lines. Returns null on failure.
	 */
	public static String readTextFile(String sFilePath) {
		try {
			StringBuffer fileData = new StringBuffer();
			//create instance of file reader since data file is a text file
			BufferedReader reader = new BufferedReader(new FileReader(sFilePath));
            String line;
            while( (line = reader.readLine()) != null){
            	fileData.append(line);
            }
            reader.close();

            return fileData.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 *
	 * @param data The json data
	 * @param directory The directory for images
	 * @throws Exception The exception to throw if any error downloading images
	 */
	private static void downloadIcons(String data,String directory)throws Exception{
		Bitmap image;
		Log.i("", "downloadImages start");
		ImageCache ic = new ImageCache(directory+"/katkuti");

		try{
			JSONArray appsJson = new JSONArray(data);
			int size = appsJson.length();
			for (int i = 0; i < size; i++) {
				/* create an object from app item information */
				JSONObject item = appsJson.getJSONObject(i);

				String url = item.getString("small_application_icon");
				Log.i("", "download image from " +url);
				image = ic.downloadBitmap(url);
				if(image==null){
					throw new Exception("Failed to download image , image == null");
				}

				Log.i("", "downloadImages finish");
			}
		}catch(Exception e){
			Log.i("", "downloadImages failed ,");
			e.printStackTrace();
			throw new Exception("Failed To load images");
		}
	}



}
