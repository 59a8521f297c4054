/*
 * Shows a dialog of alert-type buttons. Each button except btnRenunta opens MapAlerts with a
 * TypeAlert extra and then dismisses the dialog. Radar and control send their own AlertType codes.
 * The accident, Aglomeratie and DruminLucru buttons all send ALTELE, so the Type3 string extra is
 * the only thing in the intent that tells these three apart. btnRenunta only dismisses.
 */
package com.telvarix.radaralert.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvarix.radaralert.R;
import com.telvarix.radaralert.activityes.MapAlerts;
import com.telvarix.radaralert.utils.AlertType;

public class AddAlertsDialog extends Dialog implements View.OnClickListener {

	/**
	 * Reassigned with a fresh Intent on every click, so no extras carry over from an earlier
	 * choice.
	 */
	private Intent intent;
	private Context mContext;

	public AddAlertsDialog(Context context) {

		super(context);
		// Kept because the dialog starts MapAlerts from this context.
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_alerts_dialog);
		// A colour int of 0 is fully transparent, so the window adds no background behind the
		// add_alerts_dialog layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		Button btnRadar = (Button) findViewById(R.id.btnRadarar);
		Button btnControl = (Button) findViewById(R.id.btnControl);
		Button btnAccident = (Button) findViewById(R.id.btnAccident);
		Button btnAglomeratie = (Button) findViewById(R.id.btnAglomeratie);
		Button btnDrumInLucru = (Button) findViewById(R.id.btnDrumInLucru);
		Button btnRenunta = (Button) findViewById(R.id.btnRenunta);

		btnRadar.setOnClickListener(this);
		btnControl.setOnClickListener(this);
		btnAccident.setOnClickListener(this);
		btnAglomeratie.setOnClickListener(this);
		btnDrumInLucru.setOnClickListener(this);
		btnRenunta.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Every case except btnRenunta follows the same order: build the intent, start MapAlerts,
		// then dismiss.
		switch (v.getId()) {

			case R.id.btnRadarar:

				intent = new Intent(mContext, MapAlerts.class);
				intent.putExtra("TypeAlert", AlertType.RADAR);
				mContext.startActivity(intent);
				dismiss();
				break;

			case R.id.btnControl:

				intent = new Intent(mContext, MapAlerts.class);
				intent.putExtra("TypeAlert", AlertType.CONTROL);
				// Only this case adds FLAG_ACTIVITY_CLEAR_TOP. If a MapAlerts is already in the
				// task, the activities above it are closed. The other cases always push a new
				// MapAlerts on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				dismiss();

				break;

			case R.id.btnAccident:

				intent = new Intent(mContext, MapAlerts.class);
				intent.putExtra("TypeAlert", AlertType.ALTELE);
				intent.putExtra("Type3", "Accident");
				mContext.startActivity(intent);
				dismiss();

				break;

			case R.id.btnAglomeratie:

				intent = new Intent(mContext, MapAlerts.class);
				intent.putExtra("TypeAlert", AlertType.ALTELE);
				intent.putExtra("Type3", "Aglomeratie");
				mContext.startActivity(intent);
				dismiss();

				break;

			case R.id.btnDrumInLucru:

				intent = new Intent(mContext, MapAlerts.class);
				intent.putExtra("TypeAlert", AlertType.ALTELE);
				intent.putExtra("Type3", "DruminLucru");
				mContext.startActivity(intent);
				dismiss();

				break;

			case R.id.btnRenunta:

				dismiss();

				break;
		}
	}
}
