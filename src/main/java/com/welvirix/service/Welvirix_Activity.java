package com.welvirix.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

/**
 * activité de base qui lance le service au démarrage de l'activité et
 * l'arrête à la fin de celle-ci
 */
public class Welvirix_Activity extends Activity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// en mode debug on a plus d'informations
		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_Activity.class.toString(), "onStart");
		}

		// on poste l'initialisation sur l'UI thread
		Handler mHandler = new Handler(Looper.getMainLooper());
		// Context and current activity are set before initService, which reads the service
		// context. Posting to the main looper runs this after onStart returns.
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {

				// on met a jour le context et l'activité courante
				Welvirix_Constants.setContext(Welvirix_Activity.this);
				Welvirix_Constants.setCurrentActivity(Welvirix_Activity.this);

				// on lance le service si ce n'est pas dejà fait
				Welvirix_ServiceController
						.initService(Welvirix_Constants.RunningSource.NATIVE);
			}
		};
		mHandler.post(myRunnable);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// en mode debug on a plus d'informations
		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_Activity.class.toString(), "onPause");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// en mode debug on a plus d'informations
		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_Activity.class.toString(), "onStop");
		}

		// Undoes the addStackCall made by initService in onStart, here and not in onPause, since a
		// pause that ends in onResume gets no new onStart. stopService stops only once the call
		// counter is empty, so another activity still counted keeps the service alive.
		if (Welvirix_ServiceController.isServiceActive()) {
			// on decremente le compteur d'appel a la pile
			Welvirix_Constants.eraseStackCall();
			// si la pile d'appel est a 0 on arrete le service
			Welvirix_ServiceController.stopService();
		}
	}

}
