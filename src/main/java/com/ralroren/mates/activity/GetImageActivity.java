/*
 * Opens a grid screen with a back button and fills its GridView through GetImageAdapter with
 * sixteen new ImageModel objects.
 */
package com.ralroren.mates.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.ralroren.mates.R;
import com.ralroren.mates.adapter.GetImageAdapter;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

public class GetImageActivity extends BaseActivity {
	 
	private Button back_btn;
	private GridView gridview;
	private List<ImageModel> mImages;
	private GetImageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getimage);
		
		initViews();
		back_btn.setOnClickListener
		(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {GetImageActivity.this.finish();}});

		// Sixteen default-constructed models give the grid a fixed count of sixteen cells; what
		// each cell shows is left to ImageModel and the adapter.
		mImages = new ArrayList<ImageModel>();
		 for(int i=0;i<16;i++){
			 ImageModel img = new ImageModel();
			 mImages.add(img);
		 }

		adapter = new GetImageAdapter(GetImageActivity.this,mImages);
		gridview.setAdapter(adapter);

		
	}
	
	
	void initViews() 
	{
		// Must run before onCreate sets the back listener and the grid adapter, since both fields
		// start null.
		back_btn = (Button)findViewById(R.id.back_btn);
		gridview = (GridView) findViewById(R.id.gridview);
	}
	



}
