/*
 * Black, parent-filling frame that plays a video ad. onPrepared dismisses the loading dialog and
 * starts playback, and both completion and errors end the ad through onVideoComplete, which stops
 * playback and calls onBackPressed on the hosting activity. videoView is not created here, so it
 * must be assigned, with this object registered as its listener, before these callbacks run.
 */
package com.brameno.ad.sdk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.brameno.ad.sdk.BrameNoAdActivity;

public final class NativeVideoPlayerView extends FrameLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
    public VideoView videoView = null;
    public MediaController mediaControls = null;
    public int position = 0;
    public ProgressDialog progressDialog;
    public Context context = null;
    public String bridgeUrl = "";

    public NativeVideoPlayerView(Context context, String bridgeUrl)
    {
        super(context);
        this.context = context;
        this.bridgeUrl = bridgeUrl;
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundColor(Color.BLACK);
        this.setLayoutParams(params);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // Being non-cancelable, the dialog cannot be dismissed by the user; only onPrepared or
        // onVideoComplete dismisses it.
        progressDialog.setCancelable(false);
    }

    // Called when the video is being ready for playing
    @Override
    public final void onPrepared(MediaPlayer mp)
    {
        progressDialog.dismiss();
        videoView.start();
        videoView.requestFocus();
    }

    private void onVideoComplete()
    {
        // The cast requires the view's context to be a BrameNoAdActivity; any other context throws
        // ClassCastException.
        BrameNoAdActivity context = (BrameNoAdActivity)getContext();
        if (context != null)
        {
            if(progressDialog!=null)
            {
                progressDialog.dismiss();
            }
            videoView.stopPlayback();
            context.onBackPressed();
        }
    }
    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        onVideoComplete();
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        onVideoComplete();
        // Returning false reports the error as unhandled, and the media framework then also calls
        // onCompletion.
        return false;
    }
}
