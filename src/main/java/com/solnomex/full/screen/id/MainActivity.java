package com.solnomex.full.screen.id;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Edits a contact image: loads it from the gallery (task 0) or the camera (task 1), lets the user
 * drag, pinch, zoom and rotate it, then saves what the view shows as a PNG recorded in
 * "contactinfo" under the "name" extra.
 */
public class MainActivity extends Activity {

	ImageView imageView;
	final int captureRequestCode=2222;
	/**
	 * Static, so every instance shares one handle; it is reopened on each onCreate.
	 */
	static SQLiteDatabase database;
	Matrix matrix = new Matrix();	// store the matrix of current position, rotation angle and scale times of imageView
	Matrix saveMatrix = new Matrix();	// store the matrix before each image change
	Uri imageUri;		// Uri of the file the captured image is written to
	static final int NONE = 0; // not touching
    static final int DRAG = 1; // user dragging the image
    static final int ZOOM = 2; // users zooming
    int touchMode = NONE;
    PointF lastPoint = new PointF();
    PointF midPoint = new PointF();
    float oldSpacing = 1f;
    private int pickRequestCode = 5555;
    /**
     * This is an instance field, so it starts true in every new instance; it only keeps one
     * instance from launching the picker twice.
     */
    boolean firstPick=true;	//indicate whether it's the first time the activity has been called
    /**
     * Angle for the next rotate press. It grows by 90 each press (90, 180, 270, 360, ...) and is
     * always applied to a fresh matrix rather than stacked on the current one.
     */
    float rotation=90; //first rotation is 90 degree

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//////
		///get the layout of activity_main
		//////
		imageView = findViewById(R.id.imageView1);	
		
		
		Bitmap bitmap = getIntent().getParcelableExtra("Image");
		imageView.setImageBitmap(bitmap);
		
		Log.e("Hello", imageView.getHeight()+"");
		
		imageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
                System.out.println("matrix=" + saveMatrix.toString());
                // Masking strips the pointer index bits, so a second finger's down and up arrive
                // as ACTION_POINTER_DOWN/UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {     	// handle different actions when the activity is touched, switch with different action mode.
                // Snapshot the matrix and the touch point. Every MOVE rebuilds from this snapshot,
                // so the offset is the total distance from the down point, not the step since the
                // last event.
                case MotionEvent.ACTION_DOWN:	//index of the pressed event
                	
                    saveMatrix.set(matrix);      //matrix saved whenever an scale/offset is done
                    lastPoint.set(event.getX(), event.getY());
                    touchMode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:	//index of the non-first pressed event
                    // Fingers closer than 10 px are ignored, which keeps the zoom ratio's divisor
                    // away from zero.
                    oldSpacing = spacing(event);
                    // check if there is actually two points are pressed down 
                    if (oldSpacing > 10f) {
                    	saveMatrix.set(matrix);
                        midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        touchMode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == DRAG) {
                        // indicates dragging action, get the offset and add to the image
                    	matrix.set(saveMatrix);
                        matrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    } else if (touchMode == ZOOM) {	//indicates zooming action, get the scale and apply to the image 
                        float newSpacing = spacing(event);
                        if (newSpacing > 10f) {
                        	matrix.set(saveMatrix);
                            // Ratio to the spacing at the second finger's down, pivoted on the
                            // starting midpoint; e.g. 100 px apart growing to 150 px gives 1.5.
                            float scale = newSpacing / oldSpacing;
                            matrix.postScale(scale, scale, midPoint.x,
                                    midPoint.y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:	// indicates that the point stopped being pressed
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = NONE;
                    break;
                }
                view.setImageMatrix(matrix);	// apply the matrix to imageView
                return true;
            }
			
			@SuppressLint("FloatMath")
			private float spacing(MotionEvent event) { // measure the distance between two points
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return FloatMath.sqrt(x * x + y * y);
            }
			
		});
		
		//create/open the Contact database
		database=openOrCreateDatabase("Contact",MODE_PRIVATE,null);
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				View v = findViewById(R.id.imageView1);
				saveImage(v);
			}
		});
		
		// set the onclicklistener of rotate button, each press rotates the image a further 90 degrees.
		findViewById(R.id.rotate).setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				// Rotation starts from identity, so any drag or zoom already applied is dropped.
				// The pivot is the drawable's centre in its own pixels.
				Matrix rotate = new Matrix();
	    		// setImageMatrix only takes effect while the scale type is MATRIX.
	    		imageView.setScaleType(ScaleType.MATRIX);   //required
	    		rotate.postRotate(rotation, imageView.getDrawable().getBounds().width()/2, imageView.getDrawable().getBounds().height()/2);
	    		imageView.setImageMatrix(rotate); 
	    		matrix=rotate;
	    		rotation+=90;
			}
		});
		
		findViewById(R.id.zoomin).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				zoomIn(imageView);
			}
		});
		
		findViewById(R.id.zoomout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				zoomOut(imageView);
			}
		});
		
		// A missing extra defaults to 0, the gallery pick; any value other than 0 or 1 launches
		// nothing. A recreated editor launches nothing again and keeps the capture path.
		int task = getIntent().getIntExtra("task",0);
        
        
        if(savedInstanceState != null) {
        	imageUri = savedInstanceState.getParcelable("imageUri");
        }
        // when the intent asks for picking a picture from the gallery
        else if(task == 0) {
        	if(firstPick){
	        	Intent i = 
					new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		 
	        	firstPick=false;
	        	startActivityForResult(i, pickRequestCode);
        	}
        } else if(task == 1){	// when the intent asks for taking a picture with the camera
        	
        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	File file = null;
        	
        	// create the temporary directory to save the captured image
			try {
				File SDCardRoot = Environment.getExternalStorageDirectory();
				File tempdir = new File(SDCardRoot.getAbsolutePath()+"/.temp/");
				if(!tempdir.exists()){
	        		tempdir.mkdir();
	        	}
				// createTempFile picks a unique name in .temp. The empty file is deleted so only
				// the path is kept, and the camera app writes there through EXTRA_OUTPUT.
				file = File.createTempFile("picture", ".jpg", tempdir);
				file.delete();
			
			} catch (Exception e) {
				// Any failure creating the directory or file ends the activity before the camera
				// is launched.
				Toast.makeText(this, "Please check SD card! Image shot is impossible!", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			imageUri = Uri.fromFile(file);		// save the temp. file as Uri
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, captureRequestCode);
        	
        }
		
		
		
	}

	


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// capture the image view, save it to SD card and record its path in the database.
	@SuppressLint("SdCardPath") 
	public void saveImage(View v) {
		
		// turn on the cache mode of imageview
		v.setDrawingCacheEnabled(true);
		// set the cache quality.
		v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		
		// Copy the drawing cache before disabling it, because disabling releases the cached
		// bitmap. The copy is the view as shown, with the matrix applied, not the source bitmap.
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		
		
		String name = getIntent().getStringExtra("name");

		try {
			// open a new .png file
			File file = new File("/sdcard/"+name+".png");
			file.createNewFile();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			
			// set bitmap to png format
			bitmap.compress(CompressFormat.PNG, 0, buf);
			byte[] bitmapdata = buf.toByteArray();
			
			// output picture to file
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bitmapdata);
			fos.close();
			
			// add the file location to sql database
			ContentValues cv=new ContentValues();
			cv.put("contact_name",name);
			cv.put("image_path",file.getAbsolutePath());
			database.insertOrThrow("contactinfo",null,cv);
			

		} catch (Exception e) {
			// The editor stays open, so the user can try again.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Failed to save", Toast.LENGTH_SHORT).show();
			return;
		} 
		
		// Reached only when the write and the row succeeded; the activity reports RESULT_OK and
		// closes.
		Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_SHORT).show();

		setResult(RESULT_OK);

		finish();

	}
	
	/**
	 * Scales the current matrix, keeping any drag or rotation, and stores the result in saveMatrix,
	 * so presses compound: two presses scale by 1.2 × 1.2 = 1.44. The pivot is the view's top-left
	 * corner.
	 */
	public void zoomIn(ImageView v){
		
		matrix.postScale(1.2f,1.2f);
		v.setImageMatrix(matrix);
		saveMatrix.set(matrix);
	}
	
	/**
	 * Scales by 0.8 per press; one zoom in followed by one zoom out gives 1.2 × 0.8 = 0.96, not
	 * the original size.
	 */
	public void zoomOut(ImageView v){
		
		matrix.postScale(.8f,.8f);
		v.setImageMatrix(matrix);
		saveMatrix.set(matrix);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

   		super.onActivityResult(requestCode, resultCode, data);

    	
    	if(requestCode == pickRequestCode) {    		
            if(resultCode == RESULT_OK){
                if(data!=null){
                    Uri uri = data.getData();    // get the image path uri
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    // cursor is an index. used for something to retrieve the information from the database.
                    cursor.close();
                    //get the resolution of screen     
                    Display display= getWindowManager().getDefaultDisplay();
    		    	//create a option. make it only decode the boundary to save the memory.
    		    	BitmapFactory.Options options = new Options();
    		    	// A bounds-only decode fills outWidth and outHeight without allocating pixels.
    		    	options.inJustDecodeBounds=true;	//only want to get the bounds
    		    	BitmapFactory.decodeFile(picturePath,options);	//save the bitmap bounds to options
    		    	
    		    	Bitmap b;
    		    	//if the image is too big
    		    	if(options.outHeight>display.getHeight() && options.outWidth>display.getWidth())
    		        {
    		    		//resize the image to save the memory, based on the scale it's resized to
    		    		options.inJustDecodeBounds=false;
    		    		// Sampling applies only when both sides exceed the screen. A value of 4
    		    		// keeps every fourth pixel on each axis, e.g. 4000×3000 decodes to
    		    		// 1000×750.
    		    		options.inSampleSize = 4;
    		    		b = BitmapFactory.decodeFile(picturePath,options);
    	        	}else{
    	        		b = BitmapFactory.decodeFile(picturePath);
    	        	}
                    imageView.setImageBitmap(b);
                }
            }
        }
    	// when captured, get the image from the file saved in MainActivity.imageUri
    	if(requestCode==captureRequestCode && resultCode==RESULT_OK){
            
            getContentResolver().notifyChange(imageUri, null);
            ContentResolver cr = getContentResolver();
            Bitmap bitmap;
            try {
                // Full-size decode of the file the camera wrote to imageUri; a failure only shows
                // a toast.
                bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr, imageUri);
                imageView.setImageBitmap(bitmap);  					
               
            } catch (Exception e) {
            	Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
            }
    	}
    	
    	// A cancel from either the picker or the camera closes the activity.
    	if(resultCode == RESULT_CANCELED){
    		finish();
    	}

    	
    	        
    }
}
