package net.norvatec.fw.dialog;

/**
 * Receives the button of a dialog, as DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public interface DialogCallBack {
	void onClick(int which);
}
