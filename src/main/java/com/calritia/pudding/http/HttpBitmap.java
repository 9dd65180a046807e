/*
 * Downloads an image URL on BaseHttp's shared client and decodes it to a Bitmap, which it hands to
 * a callback. It can shrink large images while decoding.
 */
package com.calritia.pudding.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calritia.pudding.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class HttpBitmap extends BaseHttp {
	/**
	 * Does nothing and never calls back when httpPic is null or empty by StringUtils.strIsNull. A
	 * success status other than 200 also gives no callback, while a failure passes null.
	 */
	public static void LoadBitmapFromServer(String httpPic,
			final httpBitmapResult httpBitmapResult) {
		if (!StringUtils.strIsNull(httpPic)) {
			client.get(httpPic, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					if (statusCode == 200) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// downsample images larger than 1 MB
						int sample = 1;
						if (binaryData.length > 1 << 20)
							sample = binaryData.length / (1 << 20);
						if (sample < 1)
							opts.inSampleSize = 1;
						else
							opts.inSampleSize = sample;

						Bitmap rBitmap = BitmapFactory.decodeByteArray(
								binaryData, 0, binaryData.length, opts);

						httpBitmapResult.bitmapResult(rBitmap);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable throwable) {
					httpBitmapResult.bitmapResult(null);
				}

			});
		}
	}

	/**
	 * Like the one-argument overload, but it sizes the sample to the requested w and h, and it
	 * passes null for any success status other than 200.
	 */
	public static void LoadBitmapFromServer(String httpPic, final int w,
			final int h, final httpBitmapResult httpBitmapResult) {
		if (!StringUtils.strIsNull(httpPic)) {
			client.get(httpPic, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					if (statusCode == 200) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// If w or h is 0, no sample size is set and the image decodes at full
						// size.
						if (w != 0 && h != 0) {
							int sample = 1;
							if (binaryData.length > w * h * 8)
								sample = binaryData.length / (w * h * 8);
							if (sample < 1)
								opts.inSampleSize = 1;
							else
								opts.inSampleSize = sample;
						}

						Bitmap rBitmap = BitmapFactory.decodeByteArray(
								binaryData, 0, binaryData.length, opts);
						httpBitmapResult.bitmapResult(rBitmap);
					} else {
						httpBitmapResult.bitmapResult(null);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable throwable) {
					httpBitmapResult.bitmapResult(null);
				}
			});
		}
	}

	/**
	 * Receives the decoded Bitmap, or null on failure; decodeByteArray can also return null for
	 * data it cannot decode.
	 */
	public interface httpBitmapResult {
		void bitmapResult(Bitmap rBitmap);
	}
}
