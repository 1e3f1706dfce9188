/*
 * Lets the user pick a photo from the device gallery, blurs it and sets it as the background of
 * the current activity's "container" layout. pickImage starts the gallery with a private request
 * code. The host activity must pass its activity result to onImagePicked, which checks that code,
 * decodes the chosen image and then hands the bitmap to blurBitmap. blurBitmap uses a RenderScript
 * intrinsic blur and can also be called alone for any bitmap.
 */
package ada.Addons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.WeatherApp;
import app.ResourceLookup;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class BlurImagePicker{

    /**
     * Request code that ties the gallery result back to this class; onImagePicked ignores any
     * result whose code differs.
     */
    private static int PICK_IMAGE = 6436551;

    /**
     * Bluring bitmap file
     *
     * @param bitmap - image
     * @param context - android context
     * */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context){
        // A null bitmap returns null at once, so callers that decode a missing image get null back
        // rather than an exception here.
        if(bitmap == null)return null;

        //Output bitmap created from the bitmap we want to blur
        Bitmap inputBitmap = Bitmap.createBitmap(bitmap);

        //Instantiate a new Renderscript
        android.renderscript.RenderScript rs = RenderScript.create(context);

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The blur reads from allIn, which wraps the source bitmap, and writes into allOut, which
        // wraps the copy, so the copy is what ends up holding the result.
        Allocation allOut = Allocation.createFromBitmap(rs, inputBitmap);

        // Below API 17 the source bitmap is returned unchanged
        if(Build.VERSION.SDK_INT >= 17){
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // 25 is the largest radius the intrinsic blur accepts, so this is the strongest blur
            // it can give in one pass.
            blurScript.setRadius(25.f);

            //Perform the Renderscript
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            //Copy the final bitmap created by the out Allocation to the output bitmap
            allOut.copyTo(inputBitmap);
            // The returned reference is swapped to the blurred copy; the caller's original bitmap
            // keeps its unblurred pixels.
            bitmap = inputBitmap;
        }

        return bitmap;
    }

    /**
     * The result comes back through the activity's onActivityResult, which must forward it to
     * onImagePicked for the image to be applied.
     */
    public static void pickImage(Activity activity){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(photoPickerIntent, PICK_IMAGE);
    }

    /**
     * Shows the "haven't picked" toast both when the picker was cancelled and when the result
     * belongs to another request code, so it should only be called with results meant for this
     * picker.
     */
    public static void onImagePicked(int requestCode, int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                try {
                    final Uri imageUri = data.getData();
                    final InputStream imageStream = WeatherApp.getCurrentActivity().getContentResolver().openInputStream(imageUri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                    // The target view is found by its resource name at run time; if the current
                    // activity has no such view, the image is decoded but neither blurred nor
                    // applied.
                    RelativeLayout container = (RelativeLayout)WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "container"));
                    if(container != null){
                        selectedImage = BlurImagePicker.blurBitmap(selectedImage, WeatherApp.getCurrentActivity());
                        container.setBackground( new BitmapDrawable(WeatherApp.getCurrentActivity().getResources(), selectedImage) );
                    }

                } catch (FileNotFoundException e) {
                    // Only a URI that cannot be opened is caught here; the user sees a generic
                    // toast and the background is left unchanged.
                    e.printStackTrace();
                    Toast.makeText(WeatherApp.getCurrentActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(WeatherApp.getCurrentActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(WeatherApp.getCurrentActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
        }
    }
}
