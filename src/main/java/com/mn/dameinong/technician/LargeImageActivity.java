/*
 * Shows one image full screen: the URL arrives as the "url" intent extra, ImageLoader fetches it
 * through a listener, and a progress dialog created when loading starts is dismissed on each
 * outcome. The bitmap is set on the image view by hand because loadImage is not bound to a view.
 * Tapping the image or the back button closes the screen, and onDestroy dismisses the dialog as
 * well.
 */
package com.mn.dameinong.technician;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 大图片
 *
 */
public class LargeImageActivity extends Activity {

    /**
     * Created inside onLoadingStarted, so it stays null until the loader reports a start; the
     * failure, completion, cancel, image-tap and onDestroy paths all dismiss it.
     */
    private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_image_layout);
		
		ImageView backBtn = (ImageView)findViewById(R.id.backBtn);//返回
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView topTitle = (TextView)findViewById(R.id.topTitle);//标题
		topTitle.setText("大图");

        String imageUrl = getIntent().getStringExtra("url");
        final ImageView largeImage = (ImageView)findViewById(R.id.large_iamge);

        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

                progressDialog = DialogManager.getInstance(LargeImageActivity.this).createProgressDialog("努力加载中...");

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressDialog.dismiss();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // loadImage only decodes the bitmap, so it is placed on largeImage here before the
                // dialog goes away.
                largeImage.setImageBitmap(bitmap);
                progressDialog.dismiss();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressDialog.dismiss();
            }
        });

        largeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                finish();
            }
        });

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        progressDialog.dismiss();
    }
}
