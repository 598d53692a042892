package com.peltanix.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bralalin.desafinado.MyApplication;
import com.bralalin.desafinado.R;
import com.bralalin.desafinado.ShareActivity;
import com.bralalin.view.CustomToast;

import java.io.File;

public class ShareDialog extends Dialog implements View.OnClickListener{

    String videoTime;
    String videoLocation;
    public ShareDialog(Context context,String videoTime,String location) {

        super(context, R.style.DialogTheme);
        this.videoTime= videoTime;
        this.videoLocation = location;

        initView(context);
    }

    void initView(Context context)
    {
        setContentView(R.layout.dialog_share);
        findViewById(R.id.shareTwitter_btn).setOnClickListener(this);
        findViewById(R.id.shareWhatsapp_btn).setOnClickListener(this);
        findViewById(R.id.shareMore_btn).setOnClickListener(this);

        // The background has no branch in onClick, so tapping it only dismisses the dialog.
        findViewById(R.id.background_layout).setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.shareMore_btn) {
            showShareTipsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareMore();
                }
            });
        }else if (v.getId() == R.id.shareWhatsapp_btn) {
            showShareTipsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareToWhatsapp();
                }
            });
        }else if (v.getId() == R.id.shareTwitter_btn) {
            shareToTwitter();
        }
        // Dismissing this dialog leaves the tips alert open, since it is a separate dialog built
        // on the same context, so its button can still run the share.
        dismiss();
    }

    void shareMore()
    {
        // No package is set, so createChooser lets the user pick any app that accepts the video;
        // the chooser title is fixed text.
        String mediaPath = MyApplication.TMP_DIR.getAbsolutePath() + "/" + ShareActivity.OUTPUT_NAME;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");

        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        MyApplication.copyText(share.getStringExtra(Intent.EXTRA_TEXT));
        getContext().startActivity(Intent.createChooser(share, "Share to"));
    }
    void shareToWhatsapp()
    {
            String mediaPath = MyApplication.TMP_DIR.getAbsolutePath() + "/" + ShareActivity.OUTPUT_NAME;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mediaPath)));
            MyApplication.copyText(sendIntent.getStringExtra(Intent.EXTRA_TEXT));
            // Limits delivery to one package; when that app is missing, startActivity throws
            // ActivityNotFoundException, which is caught below to show a toast.
            sendIntent.setPackage("com.whatsapp");
            try {
                getContext().startActivity(sendIntent);
            }catch (Exception e){
                CustomToast.showToast(R.string.whatsapp_not_installed,false,false);
            }
    }
    void shareToTwitter()
    {
            String mediaPath = MyApplication.TMP_DIR.getAbsolutePath() + "/" + ShareActivity.OUTPUT_NAME;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mediaPath)));
            // Same targeted send as shareToWhatsapp, but without the text copy and with its own
            // not-installed message.
            sendIntent.setPackage("com.twitter.android");
            try {
                getContext().startActivity(sendIntent);
            }catch (Exception e){
                CustomToast.showToast(R.string.twitter_not_installed,false,false);
            }
    }
    /**
     * With setCancelable(false) the back key cannot close the alert, so only the positive button
     * closes it, and that button runs l.
     */
    protected void showShareTipsDialog(DialogInterface.OnClickListener l) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(),AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage(R.string.copy_caption_tips);
        alert.setPositiveButton(R.string.got_it, l);
        alert.setCancelable(false);
        alert.show();
    }

}
