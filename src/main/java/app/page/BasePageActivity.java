/*
 * Base page activity. onCreate takes the shared application, device state, settings and typefaces,
 * keeps the screen on, builds the dialog helpers, and then calls the onSetupContent hook. onResume
 * registers this page and its handler with the application. finish clears the handler and, when
 * shutdownOnFinish is set, stops services and ends the process.
 */
package app.page;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.alert.AlertHelper;
import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import app.register.AppSettings;
import app.register.AlertDialogManager;
import app.register.DeviceState;

public class BasePageActivity extends FragmentActivity {
	public AppClass app = null;
	public DeviceState data = null;
	public AppSettings settings = null;
	public AlertDialogManager dialogManager = null;	
	public AlertHelper pageHelper = null;
	public Typeface titleTypeface = null;
	public Typeface valueTypeface = null;
	public TextView titleView = null;
	public boolean shutdownOnFinish = false;
	public Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppClass) getApplication();
		data = app.dataHolder;
		settings = app.config;
		titleTypeface = settings.dosisTypeface;
		valueTypeface = settings.rulerTypeface;		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialogManager = new AlertDialogManager(this, titleTypeface);
		pageHelper = new AlertHelper(this);		
		// Called last, so subclass setup can rely on every field above being set.
		onSetupContent();
	}

	public void onSetupContent(){		
	}

	public void onClickPageBtnOption(View view) {		
	}

	public void onClickPageBtnClose(View view) {
	}
	
	public void openActivity(Class<?> target){
		Intent intent = new Intent(this, target);
		startActivity(intent);
	}

	public void setPageTitle(String title){
		// Needs a content layout that holds textPageTitle, so call it only after the layout is
		// set.
		titleView = (TextView) findViewById(R.id.textPageTitle);
		titleView.setTypeface(titleTypeface);
		titleView.setText(title);
	}
	
	@Override
	public void finish() {
		// Cleared on every finish, so the application no longer holds this page's handler.
		app.uiHandler = null;
		if (shutdownOnFinish){
			app.stopServices();
			// Ends the process, so super.finish below is not reached on this path.
			System.exit(0);
		} 
		super.finish();		
	}

	@Override
    protected void onResume() {
	    // handler stays null unless a subclass sets it before resume.
	    app.uiHandler = handler;
	    app.topActivity = this;
	    super.onResume();
    }

}
