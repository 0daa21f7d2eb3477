package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * File cache of bitmaps keyed by the hash of their URL.
 */
public class ImageCache {

    /* The directory where cached images are stored */
    private String cacheDir =null;

    
    /**
     * Construct the ImageCache with the directory where images should be stored.
     * ImageCache does not assume anything about the location; it is up to the caller
     * to ensure that cacheDir is a valid location.
     * @param cacheDir
     */
    public ImageCache(String cacheDir) {
    	this.cacheDir = cacheDir;
    }

    
    /**
     * Retrieve a Bitmap representing the given URL from the cache.  This method will
     * either return the image from its cache, or retrieve it from its remote location
     * and store it in the cache.
     * @param url
     * @return
     */
    public Bitmap getBitmap(String url) {
        // Different URLs with the same hashCode share one file and return each other's image.
        String filename = this.fileNameFor(url);
        File file = new File(this.cacheDir+"/"+filename);
        Bitmap bitmap = null;
        
        /* If the file exists... */
        if( file.exists() ) {
        	/* ...read the image from the file */
        	bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        /* A missing file, or one that doesn't decode, is downloaded again */
        if( bitmap == null ) {
        	/* Download the file from the internet */
        	try {
				// Download errors are swallowed here, so the caller gets null.
				bitmap = this.fetchBitmap(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

        	/* If bitmap is not null, save it to the file */
            if( bitmap != null ) {
	            this.saveBitmap(bitmap, url);
	        }
        }
        return bitmap;
    }


    /**
     * Download the image at the given URL and store it in the cache.
     * @param myURL
     */
    public Bitmap downloadBitmap(String myURL){
        Bitmap bitmap = null;

        /* Download the file from the internet */
    	try {
			bitmap = this.fetchBitmap(myURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

    	/* If bitmap is not null, save it to the file */
        if( bitmap != null ) {
            this.saveBitmap(bitmap, myURL);
        }
        return bitmap;
    }


    /**
     * Download an image from the given URL.
     * @param myURL
     * @throws Exception 
     */
    public Bitmap fetchBitmap(String myURL) throws Exception{
    	Bitmap bitmap = null;
        
    	try{
	        URL u = new URL(myURL);
	    
	        HttpURLConnection conn = (HttpURLConnection)u.openConnection();
	        try{
	        	// Content length is read but unused; the body is read until end of stream.
	        	int contentLength = conn.getContentLength();
		        
		        InputStream raw = new BufferedInputStream(conn.getInputStream());
		        byte[] tmp = new byte[1024];
		        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		        int n;
		        
		        while ((n = raw.read(tmp)) != -1) {
		        	buffer.write(tmp, 0, n);
		        }
		        byte[] data = buffer.toByteArray();
		        
		        try {
			            // decodeByteArray returns null for undecodable bytes, so the method can
			            // return null without throwing.
			            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
	        }finally{
		        // Disconnect runs even when reading fails.
		        conn.disconnect();
		    }
    	}catch(MalformedURLException malFormed){
			 malFormed.printStackTrace();
			 throw new Exception(malFormed);
		}catch(IOException ioexcp){
			 ioexcp.printStackTrace();
			 throw new Exception(ioexcp);
		}catch(Exception e){
			 e.printStackTrace();
			 throw new Exception(e);

	    }

        return bitmap;
    }
    
    
    /**
     * Generate a filename from the given url
     * @param url
     * @return
     */
    private String fileNameFor(String url) {
        int hash = url.hashCode();
        return String.valueOf(hash);
    }


    /**
     * Store a Bitmap in a file
     * @param bitmap
     * @param url
     */
    private void saveBitmap(Bitmap bitmap, String url) {
    	try {

    		Log.i("in save()","after mkdir");
    		File cacheDirFile = new File( this.cacheDir );
    		cacheDirFile.mkdirs();

    		String filename = this.fileNameFor(url);
    		File file = new File(this.cacheDir + "/" + filename);

			try (FileOutputStream fos = new FileOutputStream(file)) {
				// Saved as PNG whatever the source format; the quality value is ignored for PNG.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
    	} catch( Exception e ) {
            e.printStackTrace();
        }
    }

}
