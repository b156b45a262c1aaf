/*
 * Click listener for the controller's three buttons. It sends a copy of the clicked button's
 * stored message when one is set. When shouldDismiss is set, it then posts message 1 carrying the
 * dialog interface to the controller's handler.
 */
package ixtavex.android.app;

import android.os.Message;
import android.view.View;

class ObjectFactory implements View.OnClickListener {
	final AlertController controller;

	ObjectFactory(AlertController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		Message m = null;
		// Message.obtain copies the stored template, so the same template can be sent again on
		// later clicks.
		if (v == controller.positiveButton && controller.positiveMessage != null) {
			m = Message.obtain(controller.positiveMessage);
		} else if (v == controller.negativeButton && controller.negativeMessage != null) {
			m = Message.obtain(controller.negativeMessage);
		} else if (v == controller.neutralButton && controller.neutralMessage != null) {
			m = Message.obtain(controller.neutralMessage);
		}
		if (m != null) {
			m.sendToTarget();
		}

		// Hand the dialog to the controller's handler once the button message is sent
		if (controller.shouldDismiss)
			controller.mHandler.obtainMessage(1, controller.mDialogInterface)
					.sendToTarget();
	}

}
