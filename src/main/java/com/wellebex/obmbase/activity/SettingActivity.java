/*
 * Lets the user choose or type a URL and open it. The list is filled from the "list" intent extra,
 * or left empty when that extra is missing. Tapping an item copies it into the text field, and the
 * button initializes HSOBMManager and opens the trimmed text. setValue refills the field from
 * HSOBMManager.webUrl at creation and on every resume, replacing whatever was typed or picked.
 */
package com.wellebex.obmbase.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.obmbase.R;
import com.wellebex.obmbase.util.HSOBMManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面 <p>
 *
 */
public class SettingActivity extends Activity {
	private EditText url;
	private Button sure;
	private ListView listView;
	private List<String> data;

	/**
	 * 列表数据，没有时为空列表 <p>
	 */
	private List<String> getData() {
		// Stores the list in the field as well, so the click listener indexes the same list the
		// adapter displays.
		data =  getIntent().getStringArrayListExtra("list");
		if(data == null){
			data = new ArrayList<String>();
		}
		return data ;
	}

	public void findView(){
		url = (EditText) findViewById(R.id.severUrl);
		sure = (Button) findViewById(R.id.sure);
		listView = (ListView) findViewById(R.id.listView);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hsobm_setting_layout);
		findView();
		setListView();
		setListen();
		setValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// url is null only if findView has not yet run; onCreate runs it, so here this guards the
		// early onResume case.
		if(url!=null){
			setValue();
		}
	}

	/**
	 * 设置列表  <p>
	 */
	public void setListView(){
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, getData()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(data != null){
					url.setText(data.get(position));
				}
			}
		});
	}

	/**
	 * 方法说明： 监听按钮 <p>
	 */
	public void setListen(){
		/**
		 * 确认按钮
		 */
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//启动H5
				HSOBMManager.init(getApplicationContext());
				// Whitespace at both ends is trimmed before the URL is opened.
				HSOBMManager.openOBM(SettingActivity.this, url.getText().toString().trim());
			}
		});
	}
	/**
	 * 赋值 <p>
	 */
	public void setValue(){
		// Also runs from onResume, so an edit is lost when the user leaves and returns to this
		// screen.
		url.setText(HSOBMManager.webUrl);
	}

}
