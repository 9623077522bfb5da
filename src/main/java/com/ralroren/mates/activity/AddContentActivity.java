/*
 * Lets the user write a post of at least six characters, attach up to four images and pick one of
 * two options, then uploads it all in one multipart request. Image slots unlock in order: tapping
 * a slot opens the system picker with the slot index as the request code. onActivityResult shrinks
 * the picked image, saves it as a JPEG in the app's files directory, stores the File in that
 * slot's field and raises seq so the next slot accepts taps. The confirm button passes the text,
 * the option flag and the saved files to setContents, which posts them and closes the screen once
 * a reply arrives.
 */
package com.ralroren.mates.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ralroren.mates.R;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.app.AppContext;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.utils.URLs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContentActivity extends BaseActivity {

	private Button back_btn;
	private EditText contentview;
	private ImageView image1,image2,image3,image4;
	/**
	 * Saved JPEG copies of the picked images, one per slot; null until that slot is filled, and
	 * setContents attaches only the non-null ones.
	 */
	private File image1path,image2path,image3path,image4path;
	private RadioButton shuang_btn,noshuang_btn;
	/**
	 * Option flag sent as the request's type: -1 until a radio button is checked, then 1 or 0.
	 */
	private int shuang;
	private Button certain_btn;
	/**
	 * Count of slots filled so far; slot n (0-based) accepts taps only while seq >= n, so at start
	 * only image1 responds.
	 */
	private int seq = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// A cancelled pick arrives without RESULT_OK and leaves every slot as it was; super is
		// still called below.
		if (resultCode == RESULT_OK) {// 按确定按钮才调用
			Uri uri = data.getData();

			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options(); 
			    // Decodes at a quarter of each side, e.g. a 4000x3000 photo becomes 1000x750, so
			    // the bitmap kept in memory and shown is smaller.
			    options.inSampleSize = 4; 
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in,null,options);
				in.close();
				// a pick that is no image leaves the slot unchanged
				if (bitmap == null) throw new IOException("not an image: " + uri);
				// The request code is the slot index 0-3 set by the tap handlers in onCreate.
				if (requestCode == 0) {
					String path = getRealFilePath(AddContentActivity.this, uri);
					// The name keeps its leading slash, e.g. /sdcard/DCIM/a.jpg gives /a.jpg, and
					// the copy is written under the files directory by that name.
					String filename = path
							.substring(path.lastIndexOf("/"));
					String filesPath = getFilesDir().getAbsolutePath();
					image1path = new File(filesPath + "/" + filename);
					FileOutputStream out = new FileOutputStream(
							image1path);
					// Recompresses at JPEG quality 30 of 100; the upload sends this file, not the
					// picked original.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
					out.flush();
					out.close();
					image1.setImageBitmap(bitmap);
					image1.setBackgroundDrawable(null);
					// The dashed frame marks the next slot as the one now open for a pick.
					image2.setBackgroundResource(R.drawable.dashshape);
					// Unlocks image2's tap handler.
					seq = 1;
					
				}else if(requestCode == 1){
					
					String path = getRealFilePath(AddContentActivity.this, uri);
					String filename = path
							.substring(path.lastIndexOf("/"));
					String filesPath = getFilesDir().getAbsolutePath();
					image2path = new File(filesPath + "/" + filename);
					FileOutputStream out = new FileOutputStream(
							image2path);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
					out.flush();
					out.close();
					image2.setImageBitmap(bitmap);
					image2.setBackgroundDrawable(null);
					image3.setBackgroundResource(R.drawable.dashshape);
					seq = 2;
				}
				
				else if(requestCode == 2){
					
					String path = getRealFilePath(AddContentActivity.this, uri);
					String filename = path
							.substring(path.lastIndexOf("/"));
					String filesPath = getFilesDir().getAbsolutePath();
					image3path = new File(filesPath + "/" + filename);
					FileOutputStream out = new FileOutputStream(
							image3path);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
					out.flush();
					out.close();
					image3.setImageBitmap(bitmap);
					image3.setBackgroundDrawable(null);
					image4.setBackgroundResource(R.drawable.dashshape);
					seq = 3;
					
				}else if(requestCode == 3){
					
					String path = getRealFilePath(AddContentActivity.this, uri);
					String filename = path
							.substring(path.lastIndexOf("/"));
					String filesPath = getFilesDir().getAbsolutePath();
					image4path = new File(filesPath + "/" + filename);
					FileOutputStream out = new FileOutputStream(
							image4path);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
					out.flush();
					out.close();
					image4.setImageBitmap(bitmap);
					// The last slot has no following slot to mark.
					seq = 4;
					
				}
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			}catch (IOException e) {   
	            e.printStackTrace();   
	        }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcontent);
		initViews();

		// Stays -1 if the user never picks an option, and is then sent as type -1.
		shuang = -1;
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shuang_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the newly checked button acts; the setChecked calls keep the two
						// buttons exclusive, and unchecking re-enters the other listener with
						// isChecked false, which does nothing.
						if (isChecked) {
							shuang = 1;
							shuang_btn.setChecked(true);
							noshuang_btn.setChecked(false);
						}
					}
				});

		noshuang_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							shuang = 0;
							shuang_btn.setChecked(false);
							noshuang_btn.setChecked(true);
						}
					}
				});

		certain_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = contentview.getText().toString();
				// Carriage returns are dropped before counting, so the minimum of 6 counts only
				// the other characters, spaces and line feeds included.
				text = text.replaceAll("\r", "");
				if (text.length() >= 6) {
					setContents(text, shuang, image1path, image2path, image3path,
							image4path);
				}else{
					Toast.makeText(AppContext.mContext, "最少要输入6个字", Toast.LENGTH_LONG).show();
				}
			}
		});

		image1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Always true because seq starts at 0; the other slots use the same check with
				// their own index.
				if (seq >= 0) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 0);
				}
			}
		});

		image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seq >= 1) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 1);
				}
			}
		});

		image3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seq >= 2) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 2);
				}
			}
		});

		image4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seq >= 3) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 3);
				}
			}
		});
	}

	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		contentview = (EditText) findViewById(R.id.content);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		shuang_btn = (RadioButton) findViewById(R.id.shuang_btn);
		noshuang_btn = (RadioButton) findViewById(R.id.noshuang_btn);
		certain_btn = (Button) findViewById(R.id.certain_btn);
	}

	/**
	 * Attaches each saved image file under the keys image1 to image4, adds a msg field holding a
	 * JSON command with the stored credentials, content and type, and posts it to the address from
	 * URLs.
	 */
	private void setContents(String content,int type,File image1,File image2,File image3,File image4) {
		// Dismissed in onFinish, which runs after both success and failure.
		loading.show();		
		RequestParams params = new RequestParams();
		try {
			if (image1path != null)  {				
				params.put("image1", image1path);
			}
			if (image2path != null) {
				params.put("image2", image2path);
			}
			if (image3path != null) {
				params.put("image3", image3path);
			}
			if (image4path != null) {
				params.put("image4", image4path);
			}
			// JSONObject.quote escapes and wraps each string, e.g. He said "hi" becomes "He said
			// \"hi\"", and String.valueOf turns a null account or password into the text null;
			// type goes in as a bare number.
			params.put("msg","{\"Func\":\"setContents\", \"data\":{\"username\":"
					+ JSONObject.quote(String.valueOf(AppContext.getUserAccount())) + ", \"password\":"
					+ JSONObject.quote(String.valueOf(AppContext.getUserPassword())) + ", \"content\":"+JSONObject.quote(content)+", \"type\":"+type+"}}");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AppClient.post(new URLs().getUrl(), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						// A leading byte-order mark would make the JSONObject parse fail, so it is
						// cut off first.
						if (content != null && content.startsWith("\ufeff")) {
							content = content.substring(1);
						}
						try {
							JSONObject json = new JSONObject(content);							
							// The server's text is shown as it is; a reply without contents is
							// only logged.
							String info = json.getString("contents");
							Toast.makeText(AppContext.mContext,info, Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs whether or not the reply parsed, so any successful HTTP reply
						// closes the screen.
						finish();
					}

					public void onFinish() {
						super.onFinish();
						loading.dismiss();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}
	
	/**
	 * File and scheme-less URIs return their path. Content URIs are queried for the DATA column.
	 * Other schemes, an empty cursor or a missing column give the URI's last segment as the name.
	 */
	public String getRealFilePath(final Context context, final Uri uri ) {
	    if ( null == uri ) return null;
	    final String scheme = uri.getScheme();
	    String data = null;
	    if ( scheme == null )
	        data = uri.getPath();
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	        data = uri.getPath();
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	        // Asks only for the DATA column; the cursor is closed once read.
	        Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
	        if ( null != cursor ) {
	            if ( cursor.moveToFirst() ) {
	                int index = cursor.getColumnIndex( ImageColumns.DATA );
	                if ( index > -1 ) {
	                    data = cursor.getString( index );
	                }
	            }
	            cursor.close();
	        }
	    }
	    // The fallback keeps a leading slash, e.g. a last segment 42 gives /42, so the caller's
	    // substring from the last slash still yields a name.
	    return data != null ? data : "/" + uri.getLastPathSegment();
	}
}
