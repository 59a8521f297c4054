/*
 * Dialog with one message and a positive button, plus an optional negative button. The constructor
 * only stores the message and the twoButtons flag. onCreate, which Dialog runs on the first
 * show(), inflates alert_dialog and applies them. Until then both button getters return null, so
 * callers must show() the dialog before changing its buttons.
 */
package com.telvarix.radaralert.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvarix.radaralert.R;

public class DialogAlert extends Dialog {

	private String message;
	private boolean twoButtons;
	private TextView txtMessage;
	/**
	 * Assigned only in onCreate.
	 */
	private Button btnPozitive, btnNegative;

	public DialogAlert(Context context, String message, boolean twoButtons) {

		super(context);
		this.message = message;
		this.twoButtons = twoButtons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		txtMessage = (TextView) findViewById(R.id.alertType);
		btnPozitive = (Button) findViewById(R.id.btnPozitive);
		btnNegative = (Button) findViewById(R.id.btnNegative);
		View view = findViewById(R.id.rlvGone);

		txtMessage.setText(message); //se pune mesajul intr-un TextView din Dialog
		
		if (twoButtons)	//dupa caz al doilea buton este afisat sau ascuns
		{ 
			btnNegative.setVisibility(View.VISIBLE);
		} else {

			btnNegative.setVisibility(View.GONE);
			// In one-button mode the rlvGone view is hidden along with the negative button.
			view.setVisibility(View.GONE);
		}
	}

	public Button getBtnPozitive() {

		return btnPozitive;
	}

	public Button getBtnNegative() {

		return btnNegative;
	}
}
