/*
 * Takes a photo with the system camera and shows it inside a square frame that also displays the
 * current weather, date and time. The photo goes to a fixed temp file that both startCameraIntent
 * and onActivityResult build. OK turns the frame's drawing into bitmapForShare and switches to the
 * save/share view. Save and share pass that bitmap to SaveBitmapTask; the share path then opens a
 * send chooser for the saved file. Saved state records whether a photo and a share bitmap existed,
 * so a recreated screen decodes the file again instead of starting the camera again.
 */
package com.galrobex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galrobex.R;
import com.galrobex.dao.PremiumWeatherDAO;
import com.galrobex.settings.SettingsDate;
import com.galrobex.settings.SettingsPref;
import com.galrobex.settings.SettingsTime;
import com.galrobex.settings.SettingsUnit;
import com.galrobex.tasks.SaveBitmapTask;
import com.galrobex.weather.IconHolder;
import com.galrobex.weather.vo.PremiumWeather;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraShareActivity extends Activity {

    /**
     * Snapshot of the frame, taken in showSaveShareScreen and recycled in onDestroy. Save and
     * Share use it, and their bar is only visible after it has been taken.
     */
    private Bitmap bitmapForShare;
    FrameLayout flCropImg;
    private ImageView imgCaptureImage, imgShareImage;
    /**
     * Request code for the camera; onActivityResult finishes the screen for any other code.
     */
    private static final int ACTION_REQUEST_CAMERA = 1004;

    private static final String STATE_PHOTO = "photo";
    private static final String STATE_SAVE_SHARE = "saveShare";

    private LinearLayout llShowImg;

    private LinearLayout llOkCancelBar, llSaveShareBar;

    private int width;

    /**
     * Cancel closes the screen and OK freezes the frame. Save and Share both pass the frozen
     * bitmap to SaveBitmapTask.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llCancelBtn:
                    finish();
                    break;
                case R.id.llOkBtn:
                    showSaveShareScreen();
                    break;
                case R.id.btnSave:
                    saveImageInGallery(bitmapForShare);
                    break;
                case R.id.btnShare:
                    shareImage(bitmapForShare);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_share);
        initObjects();
        // A recreated screen (rotation, or a restart while the camera app was open) opens no
        // second camera: it shows the photo again from the camera's file, and the save/share
        // screen again once the frame is laid out. A pending camera result still comes after.
        if (savedInstanceState == null) {
            startCameraIntent();
        } else if (savedInstanceState.getBoolean(STATE_PHOTO)) {
            onActivityResult(ACTION_REQUEST_CAMERA, RESULT_OK, null);
            if (savedInstanceState.getBoolean(STATE_SAVE_SHARE)) {
                flCropImg.post(new Runnable() {
                    @Override
                    public void run() {
                        showSaveShareScreen();
                    }
                });
            }
        }
        initWeatherInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A photo counts as present if it is still shown or already frozen into bitmapForShare,
        // because showSaveShareScreen clears the shown image.
        outState.putBoolean(STATE_PHOTO, imgCaptureImage.getDrawable() != null
                || bitmapForShare != null);
        outState.putBoolean(STATE_SAVE_SHARE, bitmapForShare != null);
    }

    @Override
    protected void onDestroy() {
        if (bitmapForShare != null) {
            // The bitmap is recycled here because nothing else releases it when the screen goes
            // away.
            bitmapForShare.recycle();
            bitmapForShare = null;
        }
        super.onDestroy();
    }

    private Bitmap createBitmapFromView() {

        // create a Bitmap from the drawing cache of the crop view
        flCropImg.setDrawingCacheEnabled(true);
        flCropImg.buildDrawingCache(true);
        // The cached bitmap belongs to the view and is dropped when caching is switched off, so a
        // copy is taken first.
        Bitmap originalImg = Bitmap.createBitmap(flCropImg.getDrawingCache());
        flCropImg.setDrawingCacheEnabled(false);

        return originalImg;
    }

    private void initWeatherInfo() {
        // The weather is read for the service currently chosen in settings.
        PremiumWeather premiumWeather = PremiumWeatherDAO
                .getPremiumWeather(SettingsPref
                        .getWeatherService(getApplicationContext()));
        // No weather saved yet: the frame keeps its empty texts.
        if (premiumWeather == null) {
            return;
        }
        TextView txtCity = (TextView) findViewById(R.id.txtCity);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);
        TextView txtTemperature = (TextView) findViewById(R.id.txtTemperature);
        TextView txtCondition = (TextView) findViewById(R.id.txtCondition);
        TextView txtHour = (TextView) findViewById(R.id.txtHour);
        TextView txtMinute = (TextView) findViewById(R.id.txtMinute);
        PremiumWeather.CurrentCondition currentCondition = premiumWeather
                .getCurrentCondition();

        // set tempreture
        if (SettingsPref.getWeatherUnit(getApplicationContext()) == SettingsUnit.FARENHEIT) {
            txtTemperature.setText(currentCondition.getTemp_F()
                    + getString(R.string.sign_degree_f));
        } else {
            txtTemperature.setText(currentCondition.getTemp_C()
                    + getString(R.string.sign_degree_c));
        }
        // set city
        txtCity.setText(premiumWeather.getCity());
        txtCondition.setText(currentCondition.getWeatherDesc().toUpperCase());

        // set date
        txtDate.setText(getCurrentDate());
        // set time
        String[] arry = getCurrentTime().trim().split("[':']");
        if (arry.length == 2) {
            txtHour.setText(arry[0]);
            txtMinute.setText(arry[1]);
        }
        // set weather Icon
        int weatherIconId = IconHolder.INSTANCE.getWeatherIcon(currentCondition
                .getWeatherIconUrl());
        ImageView imgWeatherIcon = (ImageView) findViewById(R.id.imgWeatherIcon);
        imgWeatherIcon.setImageResource(weatherIconId);
    }

    private String getCurrentDate() {

        SimpleDateFormat selectedDateFormat = null;

        SettingsDate settingsDate = SettingsPref
                .getWeatherDate(getApplicationContext());

        // Each date setting maps to an order of day, month-name and year; a setting that matches
        // none of the three uses day-first.
        if (settingsDate == SettingsDate.DD_MM_YYYY) {
            selectedDateFormat = new SimpleDateFormat("dd MMM yyyy");
        } else if (settingsDate == SettingsDate.MM_DD_YYYY) {
            selectedDateFormat = new SimpleDateFormat("MMM dd yyyy");
        } else if (settingsDate == SettingsDate.YYYY_MM_DD) {
            selectedDateFormat = new SimpleDateFormat("yyyy MMM dd");
        }

        if (selectedDateFormat == null) {
            selectedDateFormat = new SimpleDateFormat("dd MMM yyyy");
        }

        return selectedDateFormat.format(new Date());
    }

    private String getCurrentTime() {
        SimpleDateFormat selectedTimeFormat = null;

        // The 12-hour setting uses "hh:mm" and the 24-hour setting uses "HH:mm". Any other value
        // gets "hh-mm".
        if (SettingsPref.getTimeFormat(this) == SettingsTime.TIME12) {

            selectedTimeFormat = new SimpleDateFormat("hh:mm");

        } else if (SettingsPref.getTimeFormat(this) == SettingsTime.TIME24) {

            selectedTimeFormat = new SimpleDateFormat("HH:mm");
        }

        if (selectedTimeFormat == null) {
            selectedTimeFormat = new SimpleDateFormat("hh-mm");
        }
        return selectedTimeFormat.format(new Date());

    }

    /**
     * this method start Camera intent
     */
    private void startCameraIntent() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File folder;
        // The photo goes to tempCamera.png in a "temp" folder on external storage when it is
        // mounted, otherwise in an app-private directory. onActivityResult must build the same
        // path to find it.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            folder = new File(Environment.getExternalStorageDirectory(),
                    "/temp/");
            if (!folder.isDirectory()) {
                folder.mkdir();
            }
        } else {
            folder = getDir("temp", MODE_PRIVATE);
        }
        File tempCameraFile = new File(folder, "tempCamera.png");
        Uri uri = Uri.fromFile(tempCameraFile);
        // With EXTRA_OUTPUT set, the camera writes the full image to this file, so the result
        // intent's data is never read.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentCamera, ACTION_REQUEST_CAMERA);
    }

    /**
     * init objects
     */
    private void initObjects() {
        llOkCancelBar = (LinearLayout) findViewById(R.id.llOkCancelBar);
        llSaveShareBar = (LinearLayout) findViewById(R.id.llSaveShareBar);
        flCropImg = (FrameLayout) findViewById(R.id.flCropImg);
        llShowImg = (LinearLayout) findViewById(R.id.llShowImg);
        imgCaptureImage = (ImageView) findViewById(R.id.imgCaptureImage);
        imgShareImage = (ImageView) findViewById(R.id.imgShareImage);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        Button btnShare = (Button) findViewById(R.id.btnShare);
        LinearLayout llCancelBtn = (LinearLayout) findViewById(R.id.llCancelBtn);
        LinearLayout llOkBtn = (LinearLayout) findViewById(R.id.llOkBtn);
        btnSave.setOnClickListener(onClickListener);
        btnShare.setOnClickListener(onClickListener);
        llOkBtn.setOnClickListener(onClickListener);
        llCancelBtn.setOnClickListener(onClickListener);

        // set visibility
        showOkCancelScreen();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        width = metrics.widthPixels;

        // Makes the frame a square as wide as the screen, for example 1080 by 1080 pixels on a
        // 1080-pixel-wide display, and anchors it to the bottom.
        LayoutParams lp = (LayoutParams) flCropImg.getLayoutParams();
        lp.width = width;
        lp.height = width;
        lp.gravity = Gravity.BOTTOM;

    }

    private void showOkCancelScreen() {
        llOkCancelBar.setVisibility(View.VISIBLE);
        llSaveShareBar.setVisibility(View.GONE);

        flCropImg.setVisibility(View.VISIBLE);
        llShowImg.setVisibility(View.GONE);
    }

    /**
     * save image into gallary
     */
    protected void saveImageInGallery(Bitmap bitmap) {
        // Save uses the gallery save type; this screen adds nothing after the task finishes.
        SaveBitmapTask saveBitmapTask = new SaveBitmapTask(this,
                SaveBitmapTask.SAVE_TYPE.SAVE_IN_GALLERY);
        saveBitmapTask.execute(bitmap);
    }

    /**
     * share image
     */
    private void shareImage(Bitmap bitmap) {
        SaveBitmapTask saveBitmapTask = new SaveBitmapTask(this,
                SaveBitmapTask.SAVE_TYPE.SAVE_FOR_SHARE) {
            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Only a task result of 0 opens the chooser; it sends the file the task recorded
                // in savedFile as an image stream.
                if (result == 0) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_SUBJECT,
                                    CameraShareActivity.this.getResources()
                                            .getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(savedFile));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    CameraShareActivity.this.startActivity(Intent.createChooser(shareIntent,
                            "Complete action using"));
                }
            }
        };
        saveBitmapTask.execute(bitmap);
    }

    /**
     * show save/share screen
     */
    private void showSaveShareScreen() {
        // The snapshot needs the frame already laid out, which is why onCreate posts this call to
        // the frame when restoring.
        bitmapForShare = createBitmapFromView();
        if (bitmapForShare != null) {
            imgShareImage.setImageBitmap(bitmapForShare);
        }
        // The full-size photo is released from the view once the frame has been frozen into
        // bitmapForShare.
        imgCaptureImage.setImageDrawable(null);
        imgCaptureImage.setVisibility(View.GONE);
        llOkCancelBar.setVisibility(View.GONE);
        llSaveShareBar.setVisibility(View.VISIBLE);
        flCropImg.setVisibility(View.GONE);
        llShowImg.setVisibility(View.VISIBLE);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("log_tag", "onActivityResult");
        // A cancelled or failed camera result closes the whole screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_CAMERA:
                    try {
                        File folder;
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            folder = new File(Environment
                                    .getExternalStorageDirectory(), "/temp/");
                            if (!folder.isDirectory()) {
                                folder.mkdir();
                            }
                        } else {
                            folder = getDir("temp", MODE_PRIVATE);
                        }
                        File fileCamera = new File(folder, "tempCamera.png");
                        Log.e("log_tag", "Uri: "
                                + Uri.fromFile(fileCamera));
                        // Decoding is capped near 1000 pixels per side so that a full-resolution
                        // photo does not have to be loaded into memory.
                        Bitmap bitmapAddPhoto = decodeSampledBitmapFromPath(
                                fileCamera.getAbsolutePath(), 1000, 1000);

                        if (bitmapAddPhoto != null) {
                            imgCaptureImage.setImageBitmap(bitmapAddPhoto);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Log.d("log_tag", "no image selected");
                    }

                    break;
                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    public static Bitmap decodeSampledBitmapFromPath(String filePath,
                                                     int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills in outWidth and outHeight and
        // allocates no pixels.
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        int orientation = 0;

        // If the EXIF data cannot be read, orientation stays 0 and the image is not rotated.
        try {
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.i("log_tag", "orientation: " + orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Matrix matrix = null;
        if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)
                || (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                || (orientation == ExifInterface.ORIENTATION_ROTATE_180)) {
            matrix = new Matrix();
            // 6, 8 and 3 are the EXIF values of ORIENTATION_ROTATE_90, ROTATE_270 and ROTATE_180.
            // The 270 case is applied as -90 degrees.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 8) {
                matrix.postRotate(-90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            }

        }

        Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath, options);
        if (matrix != null) {
            // Builds a rotated copy of the decoded bitmap; a file that fails to decode gives null
            // here and makes getWidth throw.
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                    true);
        }

        return sourceBitmap;
    }

    /**
     * Scales by the longer side, rounded: a 3000 by 4000 image with 1000 by 1000 requested gives
     * round(4.0) = 4, and 2448 by 3264 gives round(3.264) = 3. An image within both limits keeps
     * 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width < height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }
}
