/*
 * Lets the user write text for the ZhuanTiItem passed in the "datas" extra, attach up to four
 * gallery pictures, and upload all of it in one multipart post. Each image slot opens a content
 * picker with its slot index as the request code. onActivityResult decodes the result at reduced
 * size, writes a JPEG copy into app-private storage, shows it and unlocks the next slot through
 * seq. The confirm button checks the text length and hands the text and the stored File fields to
 * setZhuanTiContents, which posts them and closes the screen when the server answers.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralroren.mates.R;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.app.AppContext;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.model.ZhuanTiItem;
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

public class AddZhuanTiContentActivity extends BaseActivity {

	private ZhuanTiItem item;
	private EditText contentview;
	private ImageView image1,image2,image3,image4;
	private Button certain_btn,back_btn;
	/**
	 * seq counts the slots filled so far and gates the pickers: slot n (0 to 3) opens only while
	 * seq >= n, and picking slot n sets seq to n + 1, so pictures must be added left to right.
	 */
	private int seq = 0,shuang;
	/**
	 * These are the paths of the compressed JPEG copies in getFilesDir(); a null entry means that
	 * slot was never filled, and it is left out of the upload.
	 */
	private File image1path,image2path,image3path,image4path;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker returns another result code, which leaves every slot and seq
		// unchanged.
		if (resultCode == RESULT_OK)
		{
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each dimension, e.g. a 4000x3000 photo becomes 1000x750,
				// to keep memory low before re-encoding.
				options.inSampleSize = 4;
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				// A stream the decoder cannot read goes to the IOException handler below, so no
				// slot, view or seq value changes.
				if (bitmap == null) throw new IOException("not an image: " + uri);
				//把得到的图片绑定在控件上显示
				if(requestCode==0){
					String filename = getRealFilePath(this, uri);
					// Keeps only the last segment of the source path, starting at its slash, so
					// the copy in private storage reuses the picked file's name.
					filename = filename.substring(filename.lastIndexOf("/"));
					String path = getFilesDir().getAbsolutePath();
					image1path = new File(path+"/"+filename);
					FileOutputStream sdOut = new FileOutputStream(image1path);
					// Quality 30 keeps the upload small; the bitmap shown on screen is the decoded
					// one, not the compressed file.
					bitmap.compress(Bitmap.CompressFormat.JPEG , 30, sdOut); // 把位图输出到指定的文件中
					sdOut.flush();
			        sdOut.close();
					image1.setImageBitmap(bitmap);
					image1.setBackgroundDrawable(null);
					// The dashed outline marks image2 as the next slot that can now be tapped.
					image2.setBackgroundResource(R.drawable.dashshape);
					// Re-picking an earlier slot lowers seq again, e.g. seq 3 followed by a new
					// picture in slot 0 gives seq 1, so image3 and image4 stop responding until
					// image2 is picked again.
					seq = 1;
				}else if(requestCode==1){
					String filename = getRealFilePath(this, uri);
					filename = filename.substring(filename.lastIndexOf("/"));
					String path = getFilesDir().getAbsolutePath();
					image2path = new File(path+"/"+filename);
					FileOutputStream sdOut = new FileOutputStream(image2path);
					bitmap.compress(Bitmap.CompressFormat.JPEG , 30, sdOut); // 把位图输出到指定的文件中
					sdOut.flush();
			        sdOut.close();
					image2.setImageBitmap(bitmap);
					image2.setBackgroundDrawable(null);
					image3.setBackgroundResource(R.drawable.dashshape);
					seq = 2;
				}else if(requestCode==2){
					String filename = getRealFilePath(this, uri);
					filename = filename.substring(filename.lastIndexOf("/"));
					String path = getFilesDir().getAbsolutePath();
					image3path = new File(path+"/"+filename);
					FileOutputStream sdOut = new FileOutputStream(image3path);
					bitmap.compress(Bitmap.CompressFormat.JPEG , 30, sdOut); // 把位图输出到指定的文件中
					sdOut.flush();
			        sdOut.close();
					image3.setImageBitmap(bitmap);
					image3.setBackgroundDrawable(null);
					image4.setBackgroundResource(R.drawable.dashshape);
					seq = 3;
				}else if(requestCode==3){
					String filename = getRealFilePath(this, uri);
					filename = filename.substring(filename.lastIndexOf("/"));
					String path = getFilesDir().getAbsolutePath();
					image4path = new File(path+"/"+filename);
					FileOutputStream sdOut = new FileOutputStream(image4path);
					bitmap.compress(Bitmap.CompressFormat.JPEG , 30, sdOut); // 把位图输出到指定的文件中
					sdOut.flush();
			        sdOut.close();
					image4.setImageBitmap(bitmap);
					// This is the last slot, so there is no next slot to highlight, and seq 4
					// leaves all four pickers open.
					seq = 4;
				}
			} catch (FileNotFoundException e)
			{
				Log.e("Exception", e.getMessage(),e);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addzhuanticontent);
		
		initViews();
		shuang = -1;
		// The item supplies only its id, which is sent as itemid in the upload.
		item = (ZhuanTiItem) getIntent().getSerializableExtra("datas");
		
		back_btn.setOnClickListener
		(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {finish();}});

		certain_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String contents = contentview.getText().toString();
				// Carriage returns are removed before the length check, so a CRLF line break
				// counts as one character, not two.
				contents = contents.replaceAll("\r", "");
				
				// The limit is six Java chars after stripping; shorter text only shows a toast,
				// and nothing is sent.
				if(contents.length()>=6){
					setZhuanTiContents(contents,item.getId(),image1path,image2path,image3path,image4path);
				}else{
					Toast.makeText(AppContext.mContext, "内容不少于6个汉字", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		image1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Slot 0 always opens, since seq starts at 0.
				if(seq>=0){
					Intent i = new Intent();
					i.setType("image/*");
					i.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(i,0);
				}
			}
		});
		image2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(seq>=1){
					Intent i = new Intent();
					i.setType("image/*");
					i.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(i,1);
				}
			}
		});
		image3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(seq>=2){
					Intent i = new Intent();
					i.setType("image/*");
					i.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(i,2);
				}
			}
		});
		image4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(seq>=3){
					Intent i = new Intent();
					i.setType("image/*");
					i.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(i,3);
				}
			}
		});
		
	}
	
	/**
	 * Must run before onCreate attaches listeners, since every view field starts null.
	 */
	void initViews()
	{
		back_btn = (Button) findViewById(R.id.back_btn);
		contentview = (EditText) findViewById(R.id.content);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		certain_btn = (Button) findViewById(R.id.certain_btn);
	}
	
	/**
	 * The parameters shadow the File fields of the same name and receive the field values at click
	 * time.
	 */
	private void setZhuanTiContents(String contents, int itemid,File image1path,File image2path,File image3path,File image4path)
	{
		// The dialog shown here is dismissed in onFinish, which runs after both success and
		// failure.
		loading.show();
		
		RequestParams params = new RequestParams();
		try {
			if(image1path!=null)
				params.put("image1",image1path);
			if(image2path!=null)
				params.put("image2",image2path);
			if(image3path!=null)
				params.put("image3",image3path);
			if(image4path!=null)
				params.put("image4",image4path);
			// User name, password and content go through JSONObject.quote so quotes and
			// backslashes in them cannot break the hand-built JSON; itemid is an int and is
			// inserted as is.
			params.put("msg","{\"Func\":\"setZhuanTiContents\", \"data\":{\"username\":"+JSONObject.quote(AppContext.getUserAccount())+", \"password\":"+JSONObject.quote(AppContext.getUserPassword())+", \"content\":"+JSONObject.quote(contents)+", \"itemid\":"+itemid+"}}");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, String response)
			{
				if (response!=null && response.startsWith("\ufeff")) response = response.substring(1);//去掉utf-8文件中出现的bom头
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The server's reply text in "contents" is shown as a toast.
					response = jsonObject.getString("contents");
					Toast.makeText(AppContext.mContext, response, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closes the screen after any successful HTTP response, even when the body is not
				// the expected JSON.
				finish();
			}

			
			@Override
			public void onFinish() {
				super.onFinish();
				loading.dismiss();
			}
			
			// On failure the screen stays open with its text and pictures, so the user can press
			// confirm again.
			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
			}
		});

	}
	
	public String getRealFilePath(final Context context, final Uri uri ) {
	 
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null ) 
                data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
                data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
                Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
                if ( null != cursor ) {
                        if ( cursor.moveToFirst() ) {
                                int index = cursor.getColumnIndex( ImageColumns.DATA );
                                if ( index > -1 ) {
                                        data = cursor.getString( index );
                                }
                        }
                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                }
        }
        return data != null ? data : "/" + uri.getLastPathSegment();
	}
	
}
