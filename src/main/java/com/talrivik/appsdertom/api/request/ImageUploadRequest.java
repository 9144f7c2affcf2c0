/*
 * Specialises ApiRequestTask to upload one image file as a multipart POST to /images/upload.
 * writeBody decodes the file and downscales it to fit 1280x960 if it is larger. It then rotates
 * the image by its EXIF orientation, re-encodes it as JPEG at quality 80 and writes it after the
 * key and checksum parameters. deliverResult adds the image path to the parameters passed back to
 * the callback.
 */
package com.talrivik.appsdertom.api.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ImageUploadRequest extends ApiRequestTask {

	private String imagePath;

	public ImageUploadRequest(ResponseCallback cb, String imgpath) {
		super(new ApiRequestBuilder(cb, RequestType.IMAGE_UPLOAD,
				"/images/upload"));
		this.imagePath = imgpath;
	}

	/**
	 * Replaces the base form-encoded Content-Type; this boundary must match the literal one
	 * written by writeBody.
	 */
	protected void configureConnection(HttpURLConnection c) {
		c.setRequestProperty("Connection", "Keep-Alive");
		c.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=xxxxxxxx");
	}

	@Override
	protected void writeBody(OutputStream out) throws IOException {
		Bitmap bs;
		BitmapFactory.Options op = new BitmapFactory.Options();
		// This first pass reads only the dimensions, without allocating pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(this.imagePath, op);
		int w = op.outWidth;
		int h = op.outHeight;
		// Images larger than 1280x960 are subsampled, then scaled to fit.
		if ((w > 1280.0F) || (h > 960.0F)) {
			// For a 4000x3000 photo, s = 3.125 and inSampleSize is 3, which the decoder may round
			// down to 2, giving 2000x1500. The recomputed s of 1.5625 then scales it to 1280x960.
			float s = Math.max(w / 1280.0F, h / 960.0F);
			op.inJustDecodeBounds = false;
			op.inSampleSize = (int) s;
			op.inPurgeable = true;
			bs = BitmapFactory.decodeFile(this.imagePath, op);
			w = op.outWidth;
			h = op.outHeight;
			s = Math.max(w / 1280.0F, h / 960.0F);
			bs = Bitmap.createScaledBitmap(bs, (int) (w / s),
					(int) (h / s), false);
		} else {
			op.inJustDecodeBounds = false;
			op.inPurgeable = true;
			bs = BitmapFactory.decodeFile(this.imagePath, op);
		}

		// executeRequest's generic handler catches this exception and delivers it as the failure.
		if (bs == null) {
			throw new BitmapDecodeException();
		}

		ExifInterface exif = new ExifInterface(this.imagePath);
		// EXIF values 6, 8 and 3 rotate by 90, 270 and 180 degrees; any other value or a missing
		// tag leaves the bitmap unrotated.
		if ("6".equals(exif.getAttribute("Orientation"))) {
			bs = rotateBitmap(bs, 90);
		} else if ("8".equals(exif.getAttribute("Orientation"))) {
			bs = rotateBitmap(bs, 270);
		} else if ("3".equals(exif.getAttribute("Orientation"))) {
			bs = rotateBitmap(bs, 180);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The JPEG is buffered in memory so it can be written as one part after the text parts.
		bs.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		// Each part is a boundary line, its headers, a blank line and the content; the final
		// boundary ends with -- to close the body.
		out.write("--xxxxxxxx\r\n".getBytes());
		out.write("Content-Disposition: form-data; name=\"key\"\r\n"
				.getBytes());
		// A key absent from params is written as the text null.
		out.write(("\r\n" + (String) this.params.get("key") + "\r\n").getBytes());
		out.write("--xxxxxxxx\r\n".getBytes());
		out.write("Content-Disposition: form-data; name=\"checksum\"\r\n"
				.getBytes());
		out.write(("\r\n" + (String) this.params.get("checksum") + "\r\n")
				.getBytes());
		out.write("--xxxxxxxx\r\n".getBytes());
		out.write(("Content-Disposition: form-data; name=\"image\"; filename=\""
				+ this.imagePath + "\"\r\n").getBytes());
		out.write("Content-Type: application/octet-stream\r\n".getBytes());
		out.write("\r\n".getBytes());
		byte[] imageBytes = baos.toByteArray();
		out.write(imageBytes);
		out.write("\r\n".getBytes());
		out.write("--xxxxxxxx--\r\n\r\n".getBytes());
		out.flush();
	}

	/**
	 * With 90 or 270 degrees, the returned bitmap has width and height swapped; filtering smooths
	 * the rotated pixels.
	 */
	private static Bitmap rotateBitmap(Bitmap ib, int angle) {
		int width = ib.getWidth();
		int height = ib.getHeight();

		Matrix m = new Matrix();
		m.postRotate(angle);
		return Bitmap.createBitmap(ib, 0, 0, width, height, m, true);
	}

	@Override
	protected void deliverResult(Pair result) {
		this.params.put("image_path", this.imagePath);
		super.deliverResult(result);
	}
}
