/*
 * Entry screen for the express module. It shows a title and routes taps on the receive and send
 * panels to their screens by ARouter path, while the back button closes it. It makes no network
 * requests, so the success callback is empty.
 */
package com.jallatro.basicservices.module.express.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.basicservices.R;

@Route(name = "快递收发", path = "/basicservices/express/activity/express")
public class ExpressActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected int bindLayoutId() {
		return R.layout.express_main_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.receive_layout).setOnClickListener(this);
		findViewById(R.id.send_layout).setOnClickListener(this);
		findViewById(R.id.LButton).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// The title comes from the extra_menu_name extra whenever the launching intent carries any
		// extras, otherwise from the fixed express_title string. If extras exist but lack that
		// key, getString returns null and the title gets null.
		if(getIntent().getExtras() != null){
			String title = getIntent().getExtras().getString("extra_menu_name");
			((TextView)findViewById(R.id.title)).setText(title);
		}else{
			((TextView)findViewById(R.id.title)).setText(R.string.express_title);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.receive_layout){
			ARouter.getInstance().build("/basicservices/express/activity/receive_express").navigation(this);
		}else if(id == R.id.send_layout){
			ARouter.getInstance().build("/basicservices/express/activity/send_express").navigation(this);
		}else if (id == R.id.LButton){
			finish();
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
	}
	
}
