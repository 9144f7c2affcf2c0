/*
 * Click handler for the photo-source dialog of the new-advert screen. Item 0 starts the camera
 * with a new output file, item 1 opens the gallery picker for images, and any other index does
 * nothing. The dialog is dismissed in every case.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

class NewAdvertImageSourceListener
		implements DialogInterface.OnClickListener
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertImageSourceListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	} 

	@Override
	public void onClick (DialogInterface dialoginterface, int which)
	{
		switch (which)
		{
		case 0:
			Intent takePictureIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile = newAdvertActivity.createImageFile ();
			// If createImageFile returns null, no camera is started and the dialog just closes.
			if (photoFile != null)
			{
				// The URI is stored on the activity before launch, because with EXTRA_OUTPUT the
				// camera writes the image there instead of returning it in the result.
				newAdvertActivity.photoUri = Uri.fromFile (photoFile);
				takePictureIntent.putExtra (MediaStore.EXTRA_OUTPUT, newAdvertActivity.photoUri);
				newAdvertActivity.startActivityForResult (takePictureIntent, 1127);
			}
			break;

		case 1:
			Intent intent = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType ("image/*");
			newAdvertActivity.startActivityForResult (intent, 1128);
			break;

		default:
				break;
		}

			dialoginterface.dismiss ();
	}
}
