package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServSdk;
import com.valsalio.picture.puzzle.R;

/**
 * <br>
 * AppUtils
 * <br>
 * <br>
 * This class contains utility functions for image loading, sound playing,
 * vibrating, screen info, network checks and banner ads
 * <br>
 */

public class AppUtils {
    private static MediaPlayer mediaPlayer = null;
    private static Vibrator vibrator;
    private static AssetFileDescriptor soundFd = null, applauseFd = null;

    /**
     * Decodes and scales the image
     *
     * @param context
     *            {@link Context}
     * @param drawable
     *            drawable resource id
     * @param screenWidth
     *            screen width
     * @param screenHeight
     *            screen height
     * @return {@link Bitmap}
     */
    public static Bitmap decodeSampledBitmap(Context context, int drawable,
                                             int screenWidth, int screenHeight) {
        Bitmap decodedBitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image size into options, so no pixels are allocated
            // before the sample size is known.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), drawable,
                    options);

            options.inSampleSize = calculateInSampleSize(options, screenWidth,
                    screenHeight);

            // Must be reset before the second decode, otherwise it again returns only bounds and
            // no bitmap.
            options.inJustDecodeBounds = false;

            decodedBitmap = BitmapFactory.decodeResource(
                    context.getResources(), drawable, options);

        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof OutOfMemoryError) {
                System.gc();
            }
        }
        return decodedBitmap;
    }

    /**
     * Calculates the sample size with respect to screen width and height
     *
     * @param options
     *            {@link BitmapFactory.Options}
     * @param reqWidth
     *            screen width
     * @param reqHeight
     *            screen height
     * @return calculated sample size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1 and are decoded at full
        // size.
        if (height > reqHeight || width > reqWidth) {

            // Size ratios, rounded: a 4000x3000 image for 1080x1920 gives 4 and 2.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Taking the smaller ratio keeps the decoded image at least as large as the request on
            // one side.
            inSampleSize = Math.min(heightRatio, widthRatio);

            final float totalPixels = width * height;

            // The image may hold up to twice the requested pixel count; in the example 12,000,000
            // / (2*2) = 3,000,000 is under 4,147,200, so 2 stays.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Raises the sample size by one until the decoded pixel count falls within the cap.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Checks whether device is large screen or not
     *
     * @param context
     *            {@link Context}
     * @return true if large screen else false
     */
    public static boolean isLargeScreen(Context context) {

        boolean isLarge = false;
        if (context != null) {
            // Sizes at or above large, which includes xlarge, count as large; a null context gives
            // false.
            isLarge = (((context.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        }
        return isLarge;
    }

    /**
     * Gets the screen width
     *
     * @param context
     *            {@link Context}
     * @return screen width
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Swap two elements in a {@link Object} array
     *
     * @param array
     *            {@link Object} array
     * @param index1
     *            first element
     * @param index2
     *            second element
     * @return array with swapped elements
     */
    public static Object[] swapElements(Object[] array, int index1, int index2) {
        // Out-of-range indices leave the array unchanged; the same array instance is returned.
        if (index1 < array.length && index2 < array.length && index1 >= 0
                && index2 >= 0) {
            Object item1 = array[index1];
            array[index1] = array[index2];
            array[index2] = item1;
        }

        return array;
    }

    public static void showBanner(Context context, AerServBanner aerServBanner) {

        if (isNetworkConnected(context)) {
            // The context is cast to Activity, so it must be one or a ClassCastException is
            // thrown.
            AerServSdk.init((Activity) context, "YOUR_AERSERV_APP_ID");
            aerServBanner.configure(
                    new AerServConfig(context, "YOUR_AERSERV_PLACEMENT_ID")).show();
        } else {
            // Without a network the banner is hidden rather than left empty.
            aerServBanner.setVisibility(View.GONE);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;

        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connectivityManager
                .getActiveNetworkInfo();
        // No active network counts as not connected.
        if (activeNetInfo == null) {
            isConnected = false;
        } else {
            // Only the CONNECTED state counts; connecting or suspended states give false.
            isConnected = (activeNetInfo.getState() == NetworkInfo.State.CONNECTED);
        }

        return isConnected;
    }

    public static void playSound(Context context, int soundId, int soundKind, final boolean looping) {

        try {
            if (context != null) {
                // One player is shared by all calls, so a new sound replaces whatever is playing.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (soundId != 0) {
                    // A soundId of 0 keeps the descriptor from an earlier call; the one it replaces
                    // is closed, as the player no longer reads it once its source is set.
                    if (AppUtils.soundFd != null) {
                        AppUtils.soundFd.close();
                    }
                    AppUtils.soundFd = context.getResources().openRawResourceFd(soundId);
                }
                // The applause descriptor is opened once and then reused.
                if (applauseFd == null) {
                    AppUtils.applauseFd = context.getResources().openRawResourceFd(R.raw.applause);
                }

                AssetFileDescriptor selectedSoundFd = null;

                // Only kinds 1 and 3 pick a sound; any other value leaves null and the call ends
                // in the catch below.
                switch (soundKind) {
                    case 1:
                        selectedSoundFd = AppUtils.soundFd;
                        break;
                    case 3:
                        selectedSoundFd = AppUtils.applauseFd;
                        break;
                    default:
                        selectedSoundFd = null;
                        break;
                }

                // Reset is required before a new data source can be set on a used player.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(
                        selectedSoundFd.getFileDescriptor(),
                        selectedSoundFd.getStartOffset(),
                        selectedSoundFd.getDeclaredLength());

                // The listener is set before prepare, which reports to it once the sound is ready.
                mediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                mp.seekTo(0);
                                mp.start();
                            }
                        });
                mediaPlayer.prepare();


                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {

                        if (looping) {
                            mp.seekTo(0);
                            mp.start();
                        }
                    }
                });

            }


        } catch (Exception e) {

        }
    }

    public static void stopSound() {
        if (mediaPlayer != null) {
            // Reset stops playback but keeps the player for reuse by playSound.
            mediaPlayer.reset();
        }
    }

    public static void vibrate(Context context, long vibrateTime) {

        // The vibrator service is looked up once and kept for later calls.
        if (vibrator == null)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            // a time of 0 falls back to 50 milliseconds
            vibrator.vibrate(vibrateTime == 0 ? 50 : vibrateTime);
        }

    }
}
